package evnelia.com.evnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import evnelia.com.evnelia.Screens;

/**
 * The app's start: MainActivity loads company 399 from the backend and shows the home screen. It
 * is also the README's start command, which leaves target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void startsWithTheCompanyLoaded() throws Exception {
        MainActivity activity = Screens.start();
        assertEquals("DEMO KITCHEN", ((TextView) activity.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_find_stores).getVisibility());
        // Needs the class's native graphics mode; the file is left in target.
        assertTrue(Screens.screenshot(activity.getWindow().getDecorView(), "main-activity").length() > 0);
    }
}
