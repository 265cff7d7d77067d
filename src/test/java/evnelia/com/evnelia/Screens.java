package evnelia.com.evnelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Starts the app the way the host does and waits for the work it hands to the background.
 */
public final class Screens {

    /**
     * Keeps the providers from being registered twice within this class's lifetime.
     */
    private static boolean providers;
    private static ActivityController<MainActivity> controller;

    private Screens() {
    }

    /** Starts MainActivity and waits until it has loaded the company from the backend stand-in. */
    public static MainActivity start() {
        if (!providers) {
            // Robolectric starts no manifest providers; the host would.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.ordertiger.com.squareup.picasso");
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ordertiger.FacebookInitProvider");
            providers = true;
        }
        // Kept for recreate(), which fails with a NullPointerException if start() has not run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // company is set only once the background load has posted back.
        waitFor(() -> activity.company != null);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, letting background tasks post back; the
     * clock moves on too, for the screens' start-up timers.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 20 seconds of wall-clock time in all.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the paused main looper's clock 50 ms and runs whatever falls due, including
            // timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline, so a result in the last round still
            // counts.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Gives background threads real time to finish between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Rebuilds the started activity and its screens as the system does after a rotation. */
    public static MainActivity recreate() {
        return controller.recreate().get();
    }

    /** Runs the main looper until the background tasks started so far have posted back. */
    public static void waitForTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one runs only after every task queued
        // on it before has done its background part.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // Runs the onPostExecute calls those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a fragment with the tag is shown and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Unchecked cast: a wrong T shows up as a ClassCastException at the caller.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Draws a view into target/NAME.png (needs native graphics mode). */
    public static File screenshot(View view, String name) throws Exception {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
