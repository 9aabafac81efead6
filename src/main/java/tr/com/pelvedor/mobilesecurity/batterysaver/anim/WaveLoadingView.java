/*
 * Draws water that rises with a progress value from 0 to 100, its surface a sine wave that one
 * repeating linear animator slides sideways. On each update the animator writes a phase fraction
 * into _shift and invalidates the view. onDraw then rebuilds one closed path from that phase, the
 * progress and the amplitude ratio, fills it, and calls drawFrame, which subclasses override to
 * change the outline. The animation runs only while the view is attached to a window.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A box filled up to a progress value (0 to 100) whose surface is a sine wave moving sideways.
 * The amplitude ratio is the wave's height in thousandths of the view's height, and one wave
 * length passes in the animation duration.
 */
public class WaveLoadingView extends View {
    private final Paint _wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path _wavePath = new Path();
    /**
     * The range 0 to 1 is one full wave length of phase, so a _shift of 0.25 moves the wave a
     * quarter of the view's width.
     */
    private final ValueAnimator _shiftAnimator = ValueAnimator.ofFloat(0f, 1f);
    private int _progressValue;
    private int _amplitudeRatio = 30;
    private float _shift;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _wavePaint.setColor(0xB0FFFFFF);
        _framePaint.setColor(0xFFFFFFFF);
        _framePaint.setStyle(Paint.Style.STROKE);
        // Two dp converted to pixels for the screen's density.
        _framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        _shiftAnimator.setDuration(2000);
        _shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        _shiftAnimator.setInterpolator(new LinearInterpolator());
        _shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _shift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setProgressValue(int progressValue) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        _progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        _amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setAnimDuration(long duration) {
        _shiftAnimator.setDuration(duration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _shiftAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listener from invalidating a view that has left the window.
        _shiftAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The surface is measured from the top: a 200 px view at 50 % puts it at y 100.
        float surface = height * (100 - _progressValue) / 100f;
        // In thousandths of the height: the default 30 on 200 px gives an amplitude of 6 px.
        float amplitude = height * _amplitudeRatio / 1000f;

        _wavePath.reset();
        // Starting at the bottom-left and ending at the bottom-right makes the closed path the
        // water under the wave.
        _wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            double phase = 2 * Math.PI * ((double) x / width + _shift);
            _wavePath.lineTo(x, surface + amplitude * (float) Math.sin(phase));
        }
        _wavePath.lineTo(width, height);
        _wavePath.close();
        // At 0 % the wave crests would still rise above the bottom edge, so no water is drawn.
        if (_progressValue > 0) {
            canvas.drawPath(_wavePath, _wavePaint);
        }
        drawFrame(canvas, _framePaint);
    }

    /**
     * The outline around the water: a rectangle here.
     */
    protected void drawFrame(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
