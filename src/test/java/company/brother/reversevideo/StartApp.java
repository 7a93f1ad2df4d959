/*
 * Launches the app the way a launcher would, inside Robolectric, and records the first real screen
 * it reaches. It builds the splash activity and steps the main looper in 100 ms slices until the
 * splash has asked to start another activity. It then builds that activity from the captured
 * intent, prints its class and any support fragments it holds, and draws its decor view into a
 * PNG. The only failure it raises is when the splash starts nothing.
 */
package company.brother.reversevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import company.brother.reversevideo.features.splash.SplashActivity;

/**
 * Not a test: starts the app as a launcher would (mvn -B test -Dtest=StartApp), prints the screen it reaches
 * and saves a screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // let the splash animation run until it starts the next screen (10 s at most)
        for (int i = 0; i < 100 && next == null; i++) {
            // Idling for a time slice advances Robolectric's clock, so delayed posts from the
            // splash become due. A hundred slices of 100 ms give the ten-second cap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash screen started no activity");

        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Building from the captured intent keeps its extras, and setup takes the activity through
        // create, start and resume so it is laid out.
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // Runs whatever the new screen posted during setup, so fragments it adds afterwards are
        // already in the manager when listed below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + type.getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("  fragment: " + f.getClass().getName());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup in native graphics mode. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs does nothing if the folder
        // already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
