/*
 * Builds a product screen whose option groups are nested trees of checkboxes. onCreateView fills
 * the header and photo and adds a GroupView per top-level group. Every later tick or untick goes
 * through onOptionChecked, which enforces the group's maximum, opens or clears the chosen option's
 * sub-groups and recomputes the price. GroupView and OptionRow mirror the views, so the price, the
 * chosen options and the validation are all read back from the checkbox states rather than from
 * separate counters. Sub-groups of an option not yet loaded are fetched in the background the
 * first time that option is ticked.
 */
package evnelia.com.evnelia.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.ordertiger.R;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.api.v1.OptionService;
import com.squareup.picasso.Picasso;

import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * One product of a menu with its option groups, a quantity and the price so far; "Add to basket"
 * puts an OrderItem with its OrderItemOptions in the activity's basket and refreshes every basket
 * bar. The menu passes 0, 0 and null: a new basket line; only the quantity of those is read.
 */
public class AddItemDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Kept at 1 or more once onCreateView has run: that method raises the passed value, for
     * example 0 from the menu, to 1, and the minus button stops at 1.
     */
    private int quantity;
    private Product product;

    private TextView tvQuantity, tvPrice;
    private Button btnMinus, btnPlus, btnAdd;
    private ImageView imgBack;
    /**
     * The product's own groups; groups of a chosen option hang under that option's row.
     */
    private List<GroupView> groups = new ArrayList<>();

    public AddItemDialog() {
    }

    public AddItemDialog(Menu menu, int position, int quantity, OrderItem orderItem, Product product) {
        this.quantity = quantity;
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.dialog_add_item, container, false);
        imgBack = v.findViewById(R.id.img_back);
        ImageView imgProduct = v.findViewById(R.id.img_product);
        TextView tvName = v.findViewById(R.id.tv_name);
        TextView tvDescription = v.findViewById(R.id.tv_description);
        LinearLayout lnOptionGroups = v.findViewById(R.id.ln_option_groups);
        tvQuantity = v.findViewById(R.id.tv_quantity);
        tvPrice = v.findViewById(R.id.tv_price);
        btnMinus = v.findViewById(R.id.btn_minus);
        btnPlus = v.findViewById(R.id.btn_plus);
        btnAdd = v.findViewById(R.id.btn_add);
        imgBack.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        tvName.setText(name(product.getName1(), product.getName2(), product.getName3()));
        String description = name(product.getDescription1(), product.getDescription2(), product.getDescription3());
        tvDescription.setText(description);
        tvDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);

        // The same Cloudinary public id rule as the menu rows: the last path segment of the URL.
        String photoUrl = product.getProductPhotoUrl();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            String[] split = photoUrl.split("/");
            Url url = MediaManager.get().url().secure(true).transformation(new com.cloudinary.Transformation().quality("auto").fetchFormat("auto")).publicId(split[split.length - 1]);
            MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(url, imgProduct, new ResponsiveUrl.Callback() {
                @Override
                public void onUrlReady(Url url) {
                    // Picasso shows no_image while the image loads and also when the generated URL
                    // fails to load.
                    Picasso.get().load(url.generate()).fit().centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
                }
            });
        } else {
            imgProduct.setVisibility(View.GONE);
        }

        // Top-level groups get a null parent option; an option's own groups are added later, and
        // only once that option is ticked.
        if (product.getOptionGroups() != null) {
            for (OptionGroup group : product.getOptionGroups()) {
                groups.add(addGroup(lnOptionGroups, group, null));
            }
        }
        quantity = Math.max(1, quantity);
        // Needs tvQuantity and tvPrice found above; the first price shown is the product price
        // times the quantity, with nothing chosen yet.
        updatePrice();
        return v;
    }

    /**
     * Names follow the language slot the menu screen chose (activity.intLanguage).
     */
    private String name(String name1, String name2, String name3) {
        // Any other value, including 1, falls back to the first name.
        if (activity.intLanguage == 2) return name2;
        if (activity.intLanguage == 3) return name3;
        return name1;
    }

    /**
     * Fewest choices a group needs: its minChoices when set, else one for a required group.
     */
    private static int minChoices(OptionGroup group) {
        // For example, minChoices 2 gives 2 even for a group not marked required; a null
        // minChoices gives 1 when required is true and 0 when it is false or null.
        if (group.getMinChoices() != null) return group.getMinChoices();
        return Boolean.TRUE.equals(group.getRequired()) ? 1 : 0;
    }

    private GroupView addGroup(LinearLayout parent, OptionGroup group, Option parentOption) {
        final GroupView groupView = new GroupView(group, parentOption);
        TextView tvGroup = new TextView(activity);
        StringBuilder title = new StringBuilder(name(group.getName1(), group.getName2(), group.getName3()));
        int min = minChoices(group);
        Integer max = group.getMaxChoices();
        // With min 1 and max 3 the title is the name, the required marker and the between rule;
        // min 0 adds no marker, and a max that is null or 0 adds no rule.
        if (min > 0) title.append(" (").append(getString(R.string.option_required)).append(")");
        if (max != null && max > 0) {
            String rule;
            if (min == max) rule = getString(R.string.option_choose, max);
            else if (min > 0) rule = getString(R.string.option_choose_between, min, max);
            else rule = getString(R.string.option_choose_up_to, max);
            title.append(" - ").append(rule);
        }
        tvGroup.setText(title);
        tvGroup.setTextColor(activity.getResources().getColor(android.R.color.black));
        tvGroup.setPadding(0, Util.dpAsPixels(activity, 12), 0, Util.dpAsPixels(activity, 4));
        parent.addView(tvGroup);

        if (group.getOptions() != null) {
            for (Option option : group.getOptions()) {
                final OptionRow row = new OptionRow(option);
                row.box = new CheckBox(activity);
                String text = name(option.getName1(), option.getName2(), option.getName3());
                // A missing or zero price shows no surcharge, so a free option reads as its plain
                // name.
                if (option.getPrice() != null && option.getPrice().compareTo(BigDecimal.ZERO) != 0) {
                    text += "  +" + Util.convertStringCurrencyFomatter(activity, activity.company, option.getPrice());
                }
                row.box.setText(text);
                // The indented children layout sits right under the option's box, so a chosen
                // option's sub-groups appear beneath it; it stays empty until the box is ticked.
                row.children = new LinearLayout(activity);
                row.children.setOrientation(LinearLayout.VERTICAL);
                row.children.setPadding(Util.dpAsPixels(activity, 24), 0, 0, 0);
                // The listener runs after the box has changed state, so counts read in
                // onOptionChecked already include this change.
                row.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        onOptionChecked(groupView, row, checked);
                    }
                });
                parent.addView(row.box);
                parent.addView(row.children);
                groupView.rows.add(row);
            }
        }
        return groupView;
    }

    /**
     * A group with maxChoices 1 behaves like radio buttons; a larger maximum refuses one choice
     * too many. A chosen option shows its own groups under it.
     */
    private void onOptionChecked(GroupView groupView, OptionRow row, boolean checked) {
        if (checked) {
            Integer max = groupView.group.getMaxChoices();
            // chosenCount already counts this box, so exceeding max means one choice too many.
            // With max 1 and a second box ticked the count is 2, and the others are unticked; with
            // max 3 and a fourth box ticked the count is 4, and this box is unticked again.
            if (max != null && max > 0 && groupView.chosenCount() > max) {
                if (max == 1) {
                    for (OptionRow other : groupView.rows) {
                        // Each untick re-enters this method with checked false, which clears that
                        // row's sub-groups and updates the price.
                        if (other != row && other.box.isChecked()) other.box.setChecked(false);
                    }
                } else {
                    // This re-enters the method with checked false, which clears the row's
                    // still-empty sub-groups and updates the price, so the return below skips no
                    // refresh.
                    row.box.setChecked(false);
                    Toast.makeText(activity, getString(R.string.you_can_choose_up_to, max), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            showOptionGroups(row);
        } else {
            // Clearing both the views and the GroupViews keeps options chosen under an unticked
            // option out of the price, the validation and the OrderItem; ticking it again rebuilds
            // its groups with nothing ticked.
            row.children.removeAllViews();
            row.groups.clear();
        }
        updatePrice();
    }

    /**
     * The product is fetched without its options' own groups, so they are fetched here the first
     * time the option is chosen.
     */
    private void showOptionGroups(final OptionRow row) {
        // Any non-null list, even an empty one stored by an earlier fetch, is built at once
        // without a request.
        if (row.option.getOptionGroups() != null) {
            for (OptionGroup group : row.option.getOptionGroups()) {
                row.groups.add(addGroup(row.children, group, row.option));
            }
            return;
        }
        final OptionService optionService = new OptionService();
        optionService.setRestTemplate(new RestTemplate());
        // The request runs off the main thread; a failure is printed and yields null.
        new AsyncTask<Void, Void, Option>() {
            @Override
            protected Option doInBackground(Void... params) {
                try {
                    return optionService.findOptionByID(row.option.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Option option) {
                // Nothing is stored after a failed fetch or once the dialog is no longer attached,
                // so the next tick fetches again.
                if (!isAdded() || option == null) return;
                // An empty list is stored when the option has no groups, so later ticks take the
                // branch above instead of fetching.
                row.option.setOptionGroups(option.getOptionGroups() != null ? option.getOptionGroups() : new ArrayList<OptionGroup>());
                // The box may have been unticked while the request ran, or its groups may already
                // be shown; building only when it is ticked and empty avoids stray or doubled
                // groups.
                if (row.box.isChecked() && row.groups.isEmpty()) showOptionGroups(row);
            }
        }.execute();
    }

    private BigDecimal unitPrice() {
        // A missing product price counts as zero. For example, a product at 5.00 with options at
        // 0.50 and 1.00 chosen gives a unit price of 6.50.
        BigDecimal unit = product.getPrice() != null ? product.getPrice() : BigDecimal.ZERO;
        for (OrderItemOption itemOption : chosenOptions()) {
            unit = unit.add(itemOption.getPurchaseSubTotal());
        }
        return unit;
    }

    private void updatePrice() {
        tvQuantity.setText(String.valueOf(quantity));
        // Continuing the example, a unit price of 6.50 at quantity 2 shows 13.00.
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, unitPrice().multiply(BigDecimal.valueOf(quantity))));
    }

    /**
     * One OrderItemOption per chosen option, with the group it was chosen in and the option it
     * hangs under; its sub-total is the option's price.
     */
    private Collection<OrderItemOption> chosenOptions() {
        Collection<OrderItemOption> chosen = new LinkedList<>();
        addChosen(groups, chosen);
        return chosen;
    }

    /**
     * Works depth first: each chosen option is followed by the options chosen in the groups under
     * it, and unticked rows are skipped together with their sub-groups.
     */
    private void addChosen(List<GroupView> groupViews, Collection<OrderItemOption> chosen) {
        for (GroupView groupView : groupViews) {
            for (OptionRow row : groupView.rows) {
                if (!row.box.isChecked()) continue;
                OrderItemOption itemOption = new OrderItemOption();
                itemOption.setOption(row.option);
                itemOption.setParentOption(groupView.parentOption);
                itemOption.setParentOptionGroup(groupView.group);
                // Each chosen option counts once per item, so its sub-total is just its price, or
                // zero when the price is missing.
                itemOption.setQuantity(1);
                itemOption.setPurchaseSubTotal(row.option.getPrice() != null ? row.option.getPrice() : BigDecimal.ZERO);
                chosen.add(itemOption);
                addChosen(row.groups, chosen);
            }
        }
    }

    /**
     * The first shown group (depth first) that has fewer choices than its minimum, or null.
     */
    private GroupView firstUnmet(List<GroupView> groupViews) {
        for (GroupView groupView : groupViews) {
            // A group's own count is checked before the sub-groups of its chosen options, and
            // those before the next sibling group. The first unmet group found is therefore the
            // topmost one in screen order.
            if (groupView.chosenCount() < minChoices(groupView.group)) return groupView;
            for (OptionRow row : groupView.rows) {
                if (!row.box.isChecked()) continue;
                GroupView unmet = firstUnmet(row.groups);
                if (unmet != null) return unmet;
            }
        }
        return null;
    }

    private void addToBasket() {
        // The message names the first unmet group, and nothing is added until every shown group
        // meets its minimum.
        GroupView unmet = firstUnmet(groups);
        if (unmet != null) {
            Toast.makeText(activity, getString(R.string.please_choose, name(unmet.group.getName1(), unmet.group.getName2(), unmet.group.getName3())), Toast.LENGTH_SHORT).show();
            return;
        }
        OrderItem item = new OrderItem();
        item.setProduct(product);
        item.setQuantity(quantity);
        item.setOrderItemOptions(chosenOptions());
        // The item is appended to the activity's cart as a new line; no existing line is merged
        // here.
        activity.shoppingCart.getItems().add(item);
        AddItemListener.getIntance().setBasket();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnMinus) {
            // The minus button stops at 1; the plus button has no upper limit.
            if (quantity > 1) quantity--;
            updatePrice();
        } else if (view == btnPlus) {
            quantity++;
            updatePrice();
        } else if (view == btnAdd) {
            addToBasket();
        }
    }

    /**
     * parentOption is null for the product's own groups and is otherwise the option whose row
     * holds the group; rows follow the group's option order.
     */
    private static class GroupView {
        final OptionGroup group;
        final Option parentOption;
        final List<OptionRow> rows = new ArrayList<>();

        GroupView(OptionGroup group, Option parentOption) {
            this.group = group;
            this.parentOption = parentOption;
        }

        /**
         * Reads the boxes live, so the count includes a change the listener is reacting to.
         */
        int chosenCount() {
            int count = 0;
            for (OptionRow row : rows) {
                if (row.box.isChecked()) count++;
            }
            return count;
        }
    }

    /**
     * box and children are set by addGroup right after construction; groups mirrors the GroupViews
     * inside children and is emptied along with them when the box is unticked.
     */
    private static class OptionRow {
        final Option option;
        CheckBox box;
        LinearLayout children;
        final List<GroupView> groups = new ArrayList<>();

        OptionRow(Option option) {
            this.option = option;
        }
    }
}
