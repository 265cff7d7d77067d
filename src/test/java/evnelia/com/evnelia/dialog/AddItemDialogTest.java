/*
 * Drives the add-item dialog of a started MainActivity, opened through MenuScreens. Option check
 * boxes are found by walking the dialog's view tree. The tests check the shown prices, the choice
 * rules of option groups, and what reaches activity.shoppingCart and the basket bars.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ordertiger.R;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Adding a product of a store's menu, with its options, to the basket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddItemDialogTest {

    /** The option's check box, found by the start of its text (the name, then any price). */
    private static CheckBox option(View root, String name) {
        // This is a depth-first walk in child order, and the first box whose text starts with the
        // name wins. If no box matches, the method returns null.
        if (root instanceof CheckBox && ((CheckBox) root).getText().toString().startsWith(name)) return (CheckBox) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CheckBox box = option(((ViewGroup) root).getChildAt(i), name);
                if (box != null) return box;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAProductWithAnOptionAndEveryBasketBarShowsIt() throws Exception {
        MainActivity activity = Screens.start();
        MenuDialog menu = MenuScreens.open(activity, 1001, null, null, false);
        AddItemDialog add = MenuScreens.tapProduct(menu, "Chicken Wings");
        View v = add.getView();
        option(v, "Honey Mustard").performClick();
        // One plus click gives the quantity of 2 checked below, so the dialog starts at 1.
        v.findViewById(R.id.btn_plus).performClick();
        // £12.90 covers both units with the option, so one unit with Honey Mustard costs £6.45.
        assertEquals("£12.90", text(v, R.id.tv_price));
        v.findViewById(R.id.btn_add).performClick();
        // Adding closes the dialog, so waiting for that means the cart has been updated before the
        // asserts below.
        Screens.waitFor(() -> !add.isAdded());

        // Two units make one line with quantity 2, not two lines.
        assertEquals(1, activity.shoppingCart.getItemCount());
        OrderItem item = activity.shoppingCart.getItems().iterator().next();
        assertEquals(2, item.getQuantity());
        OrderItemOption chosen = item.getOrderItemOptions().iterator().next();
        assertEquals("Honey Mustard", chosen.getOption().getName1());
        assertEquals("Sauce", chosen.getParentOptionGroup().getName1());
        // compareTo ignores scale, so 12.9 and 12.90 are equal here.
        assertEquals(0, new BigDecimal("12.90").compareTo(activity.shoppingCart.getValue()));
        View bar = menu.getView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ln_basket).getVisibility());
        assertEquals("£12.90", text(bar, R.id.tv_basket));
        // This is the activity's own basket bar, and contains allows other text around the amount.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.tv_basket).contains("£12.90"));
    }

    @Test
    public void refusesTooFewChoicesAndKeepsOneChoiceWhereOnlyOneIsAllowed() throws Exception {
        MainActivity activity = Screens.start();
        MenuDialog menu = MenuScreens.open(activity, 1001, null, null, false);
        AddItemDialog wings = MenuScreens.tapProduct(menu, "Chicken Wings");
        View v = wings.getView();
        // With no sauce chosen the add is refused, and the cart stays empty.
        v.findViewById(R.id.btn_add).performClick();
        assertEquals("Please choose Sauce", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.shoppingCart.getItemCount());
        // Sauce allows one choice, so checking Hot unchecks BBQ.
        option(v, "BBQ").performClick();
        option(v, "Hot").performClick();
        assertFalse(option(v, "BBQ").isChecked());
        // Waiting until the dialog is gone keeps the next tap from meeting the old dialog.
        wings.dismiss();
        Screens.waitFor(() -> !wings.isAdded());

        // An option's own required group (Bacon's style) shows once the option is chosen.
        AddItemDialog burger = MenuScreens.tapProduct(menu, "Classic Burger");
        View b = burger.getView();
        option(b, "Bacon").performClick();
        // The style group appears only after Bacon is checked, so the test waits for Crispy to be
        // shown.
        Screens.waitFor(() -> option(b, "Crispy") != null);
        b.findViewById(R.id.btn_add).performClick();
        assertEquals("Please choose Bacon style", ShadowToast.getTextOfLatestToast());
        option(b, "Smoked").performClick();
        // £12.75 is the price of one burger with Bacon and Smoked.
        assertEquals("£12.75", text(b, R.id.tv_price));
        b.findViewById(R.id.btn_add).performClick();
        Screens.waitFor(() -> !burger.isAdded());
        // The refused wings left the cart empty, so the first line is the burger, and its two
        // options are Bacon and Smoked.
        assertEquals(2, activity.shoppingCart.getItems().iterator().next().getOrderItemOptions().size());
    }
}
