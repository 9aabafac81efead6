/*
 * Draws the inherited wave clipped to a circle, with the view clickable, half full from the start
 * and outlined by a circle instead of a rectangle.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * The main screen's round button: a wave half-way up a circle.
 */
public class RoundWaveView extends WaveLoadingView {
    private final Path _circle = new Path();

    public RoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setProgressValue(50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _circle.reset();
        // The radius is half the shorter side: a 200 by 120 view gives centre 100, 60 and radius
        // 60.
        _circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Clipping before super.onDraw keeps both the water and the outline inside the circle.
        canvas.clipPath(_circle);
        super.onDraw(canvas);
    }

    @Override
    protected void drawFrame(Canvas canvas, Paint paint) {
        canvas.drawPath(_circle, paint);
    }
}
