package driver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the phone driver outside the test suite, with standard input attached.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
