package com.fenmevex.actualitefoot.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenmevex.actualitefoot.R;

/**
 * Shows a fading splash image, then opens MainActivity after a fixed delay or on the first touch,
 * whichever comes first.
 */
public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class
            .getSimpleName();

    private Handler mHandler = new Handler();

    // The duration of the splash screen in milliseconds
    private static final int SPLASH_DURATION_MS = 4000;

    private static final int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        ImageView splashScreenBackground = (ImageView) findViewById(R.id.splash_screen_image);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fadein);

        splashScreenBackground.startAnimation(myFadeInAnimation);

        // If the user touches first, the runnable runs early and removes this pending post, so
        // MainActivity is not started twice.
        mHandler.postDelayed(mEndSplash, SPLASH_DURATION_MS);

    }

    private Runnable mEndSplash = new Runnable() {
        @Override
        public void run() {
            // Guards against a second run after finish() has been called, for example a touch
            // arriving just before the delayed post fires.
            if (!isFinishing()) {
                // Cancels the delayed post when this run came from a touch; when the post itself
                // is running, this removal does nothing.
                mHandler.removeCallbacks(this); // Cancel the pending timeout
                // Start the main activity
                Intent intent = new Intent(SplashScreenActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If we get a touch event, stop waiting for the timeout to end the
        // splash screen.
        mEndSplash.run();

        // Return super.onTouchEvent(event) so that Android would still
        // interpret the event according to the default behavior.
        return super.onTouchEvent(event);
    }

}
