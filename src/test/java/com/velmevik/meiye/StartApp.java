/*
 * Runs the whole start-up chain of the app inside one Robolectric test and leaves the last screen
 * for a person to look at. start, settle, nextStarted, login and texts come from AppTestBase. The
 * loop counts on nextStarted giving null once the app has asked for no new activity. Each screen
 * is built from the exact Intent the app produced, so extras such as the guide's pages reach it.
 * After the optional tab tap, the final screen's decor view is read twice: once for its texts and
 * once drawn into a PNG.
 */
package com.velmevik.meiye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmevik.meiye.activity.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as the host and the backend replacement on loopback:
 * WelcomActivity, then each screen the app starts. Prints the screen it ends on and writes target/screen.png.
 * Properties: -Dlogin=true logs the seeded user in first; -Dtab=N (0-4) taps that bottom tab at the end.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The host decodes a first bitmap from a file descriptor on the main thread, so that the native graphics runtime
        // sets up its JNI there and not on the image loader's worker thread, where the JVM aborts now and then.
        try (FileInputStream in = new FileInputStream("src/main/res/drawable-xhdpi/share.png")) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so
        // -Dlogin=yes or a bare -Dlogin leaves the app logged out.
        if (Boolean.getBoolean("login")) {
            login();
        }
        Activity screen = start(WelcomActivity.class, null);
        // The host starts each activity the app asks for, and lets the app's timers run out.
        for (int i = 0; i < 5; i++) {
            // Each pass advances the main looper's clock by 6 s, which is longer than every delay
            // StartTest measures: 5 s on a first start, 2 s on a later one and 1.5 s after the
            // guide's last page. So any timer that was posted has fired before the next Intent is
            // read.
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent next = nextStarted();
            // Null means the app started nothing more, so the current screen is the final one; a
            // chain longer than five screens stops on the fifth.
            if (next == null) break;
            // setup() takes the activity through create, start, resume and visible. Class.forName
            // throws if the named class is missing, and asSubclass throws if that class is not an
            // Activity.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            // On the guide, the user swipes to the last page.
            ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
            // Only the guide has this id, so findViewById gives null on other screens. Jumping to
            // the last page makes the guide start MainActivity, which the next pass picks up.
            if (guide != null) guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        }
        settle();
        // The value indexes the tabs array, so anything other than 0 to 4 throws, either
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        String tab = System.getProperty("tab");
        if (tab != null) {
            int[] tabs = {R.id.main, R.id.activity, R.id.order, R.id.cart, R.id.mine};
            // For a guest, tabs 2 to 4 start LoginActivity instead of switching, which is why a
            // started Intent is looked for here.
            screen.findViewById(tabs[Integer.parseInt(tab)]).performClick();
            settle();
            Intent next = nextStarted();
            if (next != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle();
            }
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + texts(root));
        // Under the 360x640 dp xhdpi qualifiers the window is 720 by 1280 px. createBitmap throws
        // if the view was never laid out and has width or height 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because of NATIVE graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
