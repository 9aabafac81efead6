/*
 * Plays a looping tutorial in which the app list scrolls, a hand icon moves onto an app row and
 * taps it, and the row's switch appears and turns on; after a pause the loop starts again.
 * onCreate waits for layout to measure the scroll view, stores half its height in _screenHeight,
 * and after one second calls startAnimation. Each step starts the next from its animator's end
 * callback through delayed Handler posts: startAnimation, then startTouchAnimation, then
 * startActivateAnimation, then startAnimation again. The hand's position is passed between steps
 * through _touchViewLastPosition, and the OK button, by finishing the activity, stops the chain
 * when the next loop starts.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import tr.com.pelvedor.mobilesecurity.batterysaver.ui.LinearLayoutOutlined;

public class AppUsagesOverlayActivity extends Activity {

    /**
     * Length in milliseconds of each of the three animations and of the wait before the first one.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 1000;

    /**
     * Half the scroll view's height in pixels, set once after layout; it is both the scroll
     * distance and the base for the hand's travel.
     */
    private int _screenHeight;

    private ScrollView _scrollView;

    private AppCompatImageView _touchView;

    /**
     * Last hand offset set during the scroll, which is where the tap move starts; it is 0 until
     * the first scroll frame.
     */
    private float _touchViewLastPosition = 0;

    private Switch _appActivateSwitch;

    private LinearLayoutOutlined _appLayout;

    private LinearLayout _otherAppsLayout;

    private LinearLayout _secondOtherAppsLayout;

    private TextView _statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_usages_overlay);

        _scrollView = findViewById(R.id.activity_app_usages_overlay_app_list_scrollview);

        _touchView = findViewById(R.id.activity_app_usages_overlay_touch);

        _appActivateSwitch = findViewById(R.id.activity_app_usages_overlay_switch);

        _appLayout = findViewById(R.id.activity_app_usages_overlay_app_linear_layout);

        _otherAppsLayout = findViewById(R.id.activity_app_usages_overlay_other_apps_linear_layout);

        _secondOtherAppsLayout = findViewById(R.id.activity_app_usages_overlay_second_other_apps_linear_layout);

        _statusTextView = findViewById(R.id.activity_app_usages_overlay_status_textview);

        Button okButton = findViewById(R.id.activity_app_usages_overlay_ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Posting to the scroll view defers the read until after layout; read directly in
        // onCreate, getHeight would return 0 and nothing would scroll.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {

                _screenHeight = _scrollView.getHeight() / 2;

                // One-second pause before the first run; this Handler posts to the main thread, so
                // runOnUiThread runs the call straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                startAnimation();
                            }
                        });
                    }
                }, DEFAULT_ANIMATION_DURATION);
            }
        });
    }

    /**
     * Resets the loop's start state: other apps shown, switch unchecked and hidden, pressed hand
     * icon. Then it scrolls the list up by _screenHeight over one second. Once OK has closed the
     * screen, the loop ends here.
     */
    private void startAnimation() {

        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Resets what startActivateAnimation changed, so each loop starts from the same screen.
        _otherAppsLayout.setVisibility(View.VISIBLE);
        _secondOtherAppsLayout.setVisibility(View.GONE);
        _statusTextView.setVisibility(View.VISIBLE);
        _appActivateSwitch.setChecked(false);
        _appActivateSwitch.setVisibility(View.INVISIBLE);

        _touchView.setImageResource(R.drawable.ic_click_gesture_pressed);

        // Uses negative values so the same number serves as the hand's upward offset, while the
        // scroll uses its negation.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -_screenHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float)valueAnimator.getAnimatedValue();

                _scrollView.scrollTo(_scrollView.getScrollX(), (int)(-1 * value));

                // The hand follows only for the first half of the scroll and then stays still; for
                // example, with _screenHeight 400 it stops near -200 while the list scrolls on to
                // 400. _screenHeight / 2 is integer division.
                if ((-1 *value) < ((_screenHeight / 2))) {

                    _touchView.setTranslationY(value);

                    _touchViewLastPosition = value;
                }
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Half-second pause before the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                startTouchAnimation();
                            }
                        });
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    private void startTouchAnimation() {

        // Moves the hand down from where the scroll left it to a fixed offset of 250 px; for
        // example, from -200 it travels 450 px in one second.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(_touchViewLastPosition, 250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float)valueAnimator.getAnimatedValue();

                _touchView.setTranslationY(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // Shows the released hand icon while the hand moves, replacing the pressed one set
                // by startAnimation.
                _touchView.setImageResource(R.drawable.ic_click_gesture);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                _appLayout.setIsFirstPass(false);
                _appLayout.setWillDraw(true, false);

                // RippleDrawable exists from Lollipop on; on older versions the row gets no
                // ripple, and the later setPressed(false) has nothing to release.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    forceRippleAnimation(_appLayout);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                _appLayout.setPressed(false);
                            }
                        });
                    }
                }, 200);

                // Timed from the same end callback, so this runs 400 ms after the row is released:
                // the switch is shown and the hand starts moving to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                _appActivateSwitch.setVisibility(View.VISIBLE);

                                startActivateAnimation();
                            }
                        });
                    }
                }, 600);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    private void startActivateAnimation() {

        // Starts from 0 rather than the hand's current 250, so the hand jumps back to its resting
        // line before rising _screenHeight + 30 px, for example to -430 when _screenHeight is 400.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -_screenHeight - 30);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float)valueAnimator.getAnimatedValue();

                _touchView.setTranslationY(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // Swaps the surrounding content as the hand moves: the first other-apps block and
                // the status text are hidden and the second block appears, and startAnimation
                // undoes this on the next loop.
                _appLayout.setWillDraw(false, true);

                _otherAppsLayout.setVisibility(View.GONE);
                _secondOtherAppsLayout.setVisibility(View.VISIBLE);
                _statusTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Tap effect on the switch: it is pressed now, released at 100 ms and checked at
                // 200 ms, and the loop restarts after 2 seconds, all timed from this callback.
                _appActivateSwitch.setPressed(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                _appActivateSwitch.setPressed(false);
                            }
                        });
                    }
                }, 100);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                _appActivateSwitch.setChecked(true);
                            }
                        });
                    }
                }, 200);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                startAnimation();
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Shows a ripple on the view without a real touch. Only a RippleDrawable background is
     * handled: its hotspot is set at the right edge, halfway down, and pressing the view starts
     * the ripple, which the caller releases 200 ms later. Any other background leaves the view
     * untouched.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void forceRippleAnimation(View view) {

        Drawable background = view.getBackground();
        if (background instanceof RippleDrawable) {
            final RippleDrawable rippleBackground = (RippleDrawable) background;
            rippleBackground.setHotspot(view.getWidth(), view.getHeight()/2);
            rippleBackground.setVisible(true, true);
            view.setPressed(true);
        }
    }
}
