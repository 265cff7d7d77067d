// Stand-in for the shop's backend servers: starts the backend stand-in for a test run (registered with Surefire as a JUnit RunListener).
package backend;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Runs in the test JVM, outside Robolectric's sandbox: the server starts before the first test
 * and stops after the last, and each test class starts from the seed data. When the port is taken
 * (a stand-in started by hand), that one answers.
 */
public class BackendListener extends RunListener {

    private Backend backend;

    private boolean started;

    private String testClass;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    /** Also in case the runner reports no run start. */
    @Override
    public synchronized void testStarted(Description description) throws Exception {
        start();
        if (backend != null && !description.getClassName().equals(testClass)) {
            testClass = description.getClassName();
            backend.reseed();
        }
    }

    private synchronized void start() throws Exception {
        if (!started) {
            started = true;
            try {
                backend = Backend.start();
            } catch (java.net.BindException e) {
                System.err.println("Backend stand-in: port in use, using the server already running there (" + e.getMessage() + ")");
            }
        }
    }

    @Override
    public synchronized void testRunFinished(Result result) {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
        started = false;
    }
}
