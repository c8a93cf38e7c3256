package im.yifei.seeu;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import im.yifei.seeu.module.common.activity.ErrorActivity;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;

/** S4: a crash opens the crash screen instead of a dead app, and the screen restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest extends AppTest {

    /** A new process has no crash handler yet; the JVM still holds the one that an earlier test's app installed. */
    @BeforeClass
    public static void newProcess() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs what ends the process (System.exit), as the host: the test goes on instead. */
    @SuppressWarnings("removal")
    private static void processEnds(Runnable step) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process ended");
            }
        });
        try {
            step.run();
            fail("the process goes on");
        } catch (SecurityException ended) {
            // as on a device: the process is gone, the started screen follows
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void s4_crashScreenAndRestart() throws Exception {
        launch(new Intent(app(), LoginNotActivity.class));
        processEnds(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        Activity error = launch(nextStarted(ErrorActivity.class));
        TextView details = error.findViewById(R.id.tv_error_details);
        assertTrue(details.getText().toString().contains("IllegalStateException: boom"));
        processEnds(() -> error.findViewById(R.id.tv_restart).performClick());
        assertTrue(error.isFinishing());
        nextStarted(LogoActivity.class);
    }
}
