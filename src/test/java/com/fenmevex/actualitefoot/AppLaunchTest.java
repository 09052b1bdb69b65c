/*
 * Robolectric checks of the app's start. The splash has an AlphaAnimation on its image, either a
 * touch or four seconds opens MainActivity exactly once, and MainActivity's pager holds four
 * titled tabs with the expected fragment class at each position.
 */
package com.fenmevex.actualitefoot;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;

import com.fenmevex.actualitefoot.activities.MainActivity;
import com.fenmevex.actualitefoot.activities.SplashScreenActivity;
import com.fenmevex.actualitefoot.fragments.NewsFragment;
import com.fenmevex.actualitefoot.fragments.Top10Fragment;
import com.fenmevex.actualitefoot.fragments.TransfersFragment;
import com.fenmevex.actualitefoot.fragments.VideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: the splash screen, then MainActivity and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void touchEndsSplashOnceAndMainActivityShowsFourTabs() {
        // Only create has run here, so the animation is checked as onCreate leaves it, before the
        // later lifecycle steps.
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).create();
        SplashScreenActivity splash = controller.get();
        assertTrue(splash.findViewById(R.id.splash_screen_image).getAnimation() instanceof AlphaAnimation);
        controller.start().postCreate(null).resume().visible();

        // A single down event at the origin is enough to end the splash.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity shadow = shadowOf(splash);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Letting the four seconds of the timer pass after the touch must start nothing more, so
        // the touch and the timer do not both open MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadow.getNextStartedActivity());

        // MainActivity is launched with the very intent the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Class<?>[] tabs = {NewsFragment.class, TransfersFragment.class, Top10Fragment.class, VideosFragment.class};
        String[] titles = {"News", "Transfers", "Top 10", "Videos"};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Idling runs the fragment transaction that the page change queues, so the fragment
            // exists under the pager's tag "android:switcher:<pager id>:<position>" by the time it
            // is looked up.
            shadowOf(getMainLooper()).idle();
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)));
        }
    }

    @Test
    public void splashOpensMainActivityAfterFourSeconds() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Nothing has started right after setup; only the passing of four seconds opens
        // MainActivity and finishes the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
