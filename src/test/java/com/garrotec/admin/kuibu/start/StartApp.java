package com.garrotec.admin.kuibu.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseSex;
import com.garrotec.admin.kuibu.qkbb.activity.GuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (surefire's default run skips it): runs the app as a device does,
 * with the backend stand-in in-process, from the launcher activity through the first run (splash,
 * guide, choose a gender, main screen), and writes a picture of each screen it shows to
 * target/screenshots/. Run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screenshots = new File("target/screenshots");
    private int shown;

    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    @Test
    public void firstRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        screenshots.mkdirs();
        for (File old : screenshots.listFiles()) {
            old.delete();
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle(screen, 1000);
            // one that finishes at once, as the splash does on a first run, is never drawn
            if (!screen.isFinishing()) {
                snap(screen);
            }
            next = whatTheUserDoes(screen);
        }
    }

    /** The user's part: the guide's button to its last page, the boy button; a screen that starts no other in 5 s ends the run. */
    private Intent whatTheUserDoes(final Activity screen) throws Exception {
        if (screen instanceof GuideActivity) {
            while (shadowOf(screen).peekNextStartedActivity() == null) {
                screen.findViewById(R.id.btn_guide_start).performClick();
                settle(screen, 1000);
                if (shadowOf(screen).peekNextStartedActivity() == null) {
                    snap(screen);
                }
            }
        } else if (screen instanceof ChoseSex) {
            screen.findViewById(R.id.chose_sex_boy).performClick();
        }
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            settle(screen, 50);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Lets the screen's calls, posts and animations run for a while, drawing its frames as a display does. */
    private static void settle(Activity screen, long millis) throws InterruptedException {
        for (long frame = 0; frame < millis; frame += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(screen);
            Thread.sleep(20);
        }
    }

    private static Bitmap draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void snap(Activity screen) throws Exception {
        Bitmap bitmap = draw(screen);
        File file = new File(screenshots, String.format("%02d-%s.png", ++shown, screen.getClass().getSimpleName()));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen " + file);
    }
}
