/*
 * View that fills its padded area with a repeating dot pattern, in which each tile holds two
 * circles offset diagonally in a faint translucent white. Sizes are given in dp and multiplied by
 * the display density at draw time. The drawing area is fixed only in onSizeChanged, so draw
 * depends on the view having been laid out first.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CirclePatternView extends View {
	private float _screenDensity;
	private RectF _bounds;
	private Paint _circlePaint;
	
	/**
	 * Tile and circle sizes are in dp. At density 2 a tile is 29 by 23 px and each circle has a
	 * 3.5 px radius.
	 */
	private static final float TILE_WIDTH = 14.5f;
	private static final float TILE_HEIGHT = 11.5f;
	
	private static final float CIRCLE_0_LEFT = 1.75f;
	private static final float CIRCLE_0_TOP = 1.75f;
	private static final float CIRCLE_1_LEFT = 9.0f;
	private static final float CIRCLE_1_TOP = 7.5f;
	private static final float CIRCLE_RADIUS = 1.75f;
	
	private static final float SCALE = 0.5f;

	public CirclePatternView(Context context) {
		super(context);

		init();
	}

	public CirclePatternView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CirclePatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CirclePatternView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	private void init() {
		_screenDensity = getResources().getDisplayMetrics().density;
		_circlePaint = new Paint();
		// ARGB with alpha 0x16, which is white at about 9 percent opacity.
		_circlePaint.setColor(0x16FFFFFF);
		_circlePaint.setStyle(Paint.Style.FILL);
	}
	
	private float scale(float val) {
		return val * _screenDensity;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		float x, y;

		float radius = scale(CIRCLE_RADIUS);

		float tileWidth = scale(TILE_WIDTH);
		float tileHeight = scale(TILE_HEIGHT);

		float circle0Left = scale(CIRCLE_0_LEFT);
		float circle0Top = scale(CIRCLE_0_TOP);
		float circle1Left = scale(CIRCLE_1_LEFT);
		float circle1Top = scale(CIRCLE_1_TOP);

		// The loops run on to the bottom and right edges plus the radius, so edge tiles whose
		// circles reach only partly into the view are still drawn.
		for (y = _bounds.top; y < _bounds.bottom + radius; y += tileHeight) {
			for (x = _bounds.left; x < _bounds.right + radius; x += tileWidth) {
				canvas.drawCircle(x + circle0Left, y + circle0Top, radius, _circlePaint);
				canvas.drawCircle(x + circle1Left, y + circle1Top, radius, _circlePaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Padding is subtracted so the pattern starts inside it. A new padding value takes effect
		// only on the next size change.
		_bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
	}
}
