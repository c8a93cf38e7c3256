package im.yifei.seeu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.SaveCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;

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
        crashesEndTheirThread();
    }

    /**
     * The app's crash handler ends its process (System.exit), as on a device. Here the process is the
     * test JVM: a crash on a worker thread that outlived its test ends that thread, not the run.
     */
    @SuppressWarnings("removal")
    private static void crashesEndTheirThread() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("cat.ereza.")) throw new SecurityException("the app's process ended");
                }
            }
        });
    }

    /** The device's default notification sound, as a phone has one (a message with sound on plays it). */
    @Before
    public void notificationSound() {
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app(),
                android.provider.Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * The app's process ends with the test, as on a device: its screens are destroyed, so that none
     * of them (registered on the JVM-wide EventBus and Easemob stand-in) acts in the next test.
     */
    @After
    public void endProcess() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.destroy();
            } catch (RuntimeException e) {
                // a screen that its own code left half set up
            }
        }
        screens.clear();
        idle(300);
        // nor does a screen's EventBus registration outlive the process
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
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

    /** Lets time pass until the condition holds, ten seconds at most. */
    public static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            org.junit.Assert.assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    /** The next screen that the app starts (the given one, unless null), waiting for what leads to it. */
    public static Intent opened(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        for (int i = 0; intent == null && i < 200; i++) {
            idle(50);
            intent = nextStarted();
        }
        org.junit.Assert.assertNotNull((screen == null ? "no screen" : screen.getSimpleName()) + " not opened", intent);
        if (screen != null) org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    /** The text that a screen shows in a view ("" when the screen has no such view). */
    public static String text(Activity screen, int id) {
        android.widget.TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    public static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** A pointer to a user, as the back end stores one. */
    public static java.util.Map<String, Object> pointer(String userId) {
        java.util.Map<String, Object> p = new java.util.HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", userId);
        return p;
    }

    public static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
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
        // frames come as time goes on, as on a device, not all at once: an endless animation (the
        // main screen's) would otherwise keep the looper busy for ever
        ShadowChoreographer.setPaused(true);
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
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent);
            screens.add(screen);
            screen.create();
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

    /** A finger that pulls a list up past its end. */
    public static void pullUp(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        idle(300);
    }

    /** The system destroys a screen that launch started and that has finished. */
    public static void destroyFinished(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity && activity.isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
                return;
            }
        }
    }

    /** The password of the users that signedIn makes. */
    public static final String PASSWORD = "secret1";

    /**
     * A returning user, not on the first run: registered on the back-end stand-in as the sign-up
     * does it (once a test class), signed in through the app's own log-in, with a nickname saved.
     */
    public static User signedIn(final String phone, final String nickname) throws Exception {
        PrefsHelper.saveOption(app(), "LOGO 1.4", "false");
        final Object[] answer = new Object[1];
        final ApiCallback<User> login = new ApiCallback<User>() {
            public void onSuccess(final User user) {
                user.put("nickname", nickname);
                user.saveInBackground(new SaveCallback() {
                    public void done(AVException e) {
                        answer[0] = e == null ? user : e;
                    }
                });
            }

            public void onError(AVException e) {
                answer[0] = e;
            }
        };
        // registered already (202): logs in all the same
        CloudApi3.register(phone, PASSWORD, 0, 0, 1, null, new ApiCallback<Object>() {
            public void onSuccess(Object id) {
                CloudApi3.login(phone, PASSWORD, login);
            }

            public void onError(AVException e) {
                CloudApi3.login(phone, PASSWORD, login);
            }
        });
        for (int i = 0; answer[0] == null && i < 200; i++) {
            idle(50);
        }
        if (!(answer[0] instanceof User)) {
            throw new AssertionError("not signed in: " + answer[0]);
        }
        return (User) answer[0];
    }

    /** The next screen that the app asked to start, which must be the given one. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        org.junit.Assert.assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
