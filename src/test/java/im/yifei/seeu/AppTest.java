package im.yifei.seeu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;

import cloudserver.CloudServer;

/**
 * What the tests and the start class do as the host: run the back-end stand-in, start screens,
 * let time pass.
 */
public abstract class AppTest {

    /** The back-end stand-in in this JVM, with fresh data, where the app will look for it. */
    @BeforeClass
    public static void startServer() throws Exception {
        int port = CloudServer.start(0);
        CloudServer.reset();
        CloudServer.loadSeed();
        System.setProperty(AVOSCloud.SERVER_URL_PROPERTY, "http://localhost:" + port);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets ms of time pass as on a device: the main looper runs what falls due while the clock moves
     * on in small steps (a task that posts itself again runs once a step), and worker threads run.
     */
    public static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + ms;
        do {
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The next screen that the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts the screen that an intent names, as the system would. Time goes on while it starts, as
     * on a device, so that an animation running on an earlier screen comes to its end.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).create();
            // a screen that finishes in onCreate is not started or resumed, as on a device
            if (!screen.get().isFinishing()) {
                screen.start().postCreate(null).resume().visible();
            }
            return screen.get();
        } finally {
            clock.interrupt();
            clock.join();
        }
    }

    /** A returning user: not the first run, and a signed-in user kept by the cloud SDK. */
    public static User signedIn(String objectId, String nickname) throws Exception {
        PrefsHelper.saveOption(app(), "LOGO 1.4", "false");
        User user = AVObject.createWithoutData(User.class, objectId);
        user.put("nickname", nickname);
        user.put("gender", "male");
        user.setSessionToken("session-" + objectId);
        AVUser.changeCurrentUser(user, true);
        return user;
    }
}
