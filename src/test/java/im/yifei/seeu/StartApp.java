/*
 * Launches the app through its launcher entry and follows the chain of started screens, writing a
 * PNG of each one under target/start so that the three start states can be compared side by side.
 * Each test prepares a state and then calls follow, which alternates launch, idle and save until
 * no further screen is started or four screens have been taken. Files are named after the test,
 * the step number and the activity class, for example signed-in-2-PrepareMainActivity.png.
 */
package im.yifei.seeu;

import static im.yifei.seeu.AppTest.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;

/**
 * The start: Robolectric creates the app from the manifest, the launcher starts LogoActivity, and
 * each screen it opens is followed and saved as a picture under target/start/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void newInstall() throws Exception {
        follow("new-install");
    }

    @Test
    public void signedOut() throws Exception {
        // Differs from newInstall only in this stored option, which is set before the launcher
        // starts, so LogoActivity sees it when it reads its preferences.
        im.yifei.seeu.app.PrefsHelper.saveOption(app(), "LOGO 1.4", "false");
        follow("signed-out");
    }

    @Test
    public void signedIn() throws Exception {
        signedIn("13800000001", "Alice");
        Activity main = follow("signed-in");
        assertTrue(main instanceof PrepareMainActivity && !main.isFinishing());
    }

    private Activity follow(String name) throws Exception {
        Activity screen = null;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LogoActivity.class.getName());
        // The loop stops when nextStarted yields null (nothing else was started) or after the
        // fourth screen, so a screen that keeps starting others cannot loop forever; screen then
        // holds the last activity reached.
        for (int i = 1; intent != null && i <= 4; i++) {
            screen = launch(intent);
            // The short idle lets the screen settle before it is drawn, and the longer idle after
            // saving gives timed or delayed starts a chance to fire before nextStarted is checked.
            idle(300);
            save(screen, name + "-" + i + "-" + screen.getClass().getSimpleName());
            idle(1500);
            intent = nextStarted();
        }
        return screen;
    }

    private static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            // left in onCreate: drawn as it stood, at the screen's size
            DisplayMetrics size = screen.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size.widthPixels, size.heightPixels);
        }
        // By this point the decor view has a non-zero size, either from its own layout pass or
        // from the forced one above, since createBitmap needs a positive width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
