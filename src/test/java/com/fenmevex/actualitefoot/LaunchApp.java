package com.fenmevex.actualitefoot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenmevex.actualitefoot.activities.MainActivity;
import com.fenmevex.actualitefoot.activities.SplashScreenActivity;
import com.fenmevex.actualitefoot.model.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test (its name keeps it out of the suite): with the feed stand-in up
 * (README.md), it launches SplashScreenActivity as a phone would, ends the splash with a touch,
 * opens the MainActivity it asked for, then shows each tab in turn: it lets the tab's request
 * finish, prints its rows and writes a picture of the screen to target/screen-<tab>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // NATIVE graphics mode is what makes draw produce real pixels for the pictures below.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // The videos tab's list has its own id.
            final ListView list = TabsTest.showTab(main, tab, tab == 3 ? R.id.videos_list : R.id.tab_list);
            // Waits until the tab's feed request fills the list. It fails after 10 s of real time.
            TabsTest.waitFor(() -> list.getCount() > 0);
            // Each round runs 50 ms of looper time, where Volley delivers, then sleeps 50 ms of
            // real time so the network threads can fetch. That makes 20 rounds, about 1 s of each.
            for (int i = 0; i < 20; i++) { // the rows' images
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // Reads the rows through the list, so what is printed is what the adapter holds.
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(pager.getAdapter().getPageTitle(tab) + " row: "
                        + ((AppEntity) list.getItemAtPosition(i)).getTitle());
            }

            View screen = main.getWindow().getDecorView();
            // At xhdpi, 360 by 640 dp is 720 by 1280 pixels. The bitmap takes the decor view's
            // laid-out size.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream does not create folders, so target must already exist under the
            // working directory.
            OutputStream out = new FileOutputStream("target/screen-" + tab + ".png");
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen written to target/screen-" + tab + ".png");
        }
    }
}
