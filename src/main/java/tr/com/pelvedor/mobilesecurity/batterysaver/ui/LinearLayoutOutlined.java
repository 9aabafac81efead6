/*
 * LinearLayout that draws a 1 px rectangular outline whose color depends on flags the caller sets.
 * setWillDraw selects a primary-color or a white outline and triggers a redraw. With neither flag
 * set, a divider-colored outline appears once setIsFirstPass(false) has been called, and nothing
 * is drawn before that.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.batterysaver.R;

public class LinearLayoutOutlined extends LinearLayout {
	private Paint _paint;
	private Paint _whitePaint;
	private Rect _outline;
	private Rect _canvasRect;
	private boolean _willDraw;
	private boolean _isFirstPass;
	private boolean _willDrawWhiteStroke;

	public LinearLayoutOutlined(Context context) {
		super(context);
		
		init(context);
	}

	public LinearLayoutOutlined(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}


	public LinearLayoutOutlined(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline follows the current clip bounds, not the view size. It is inset 1 px at the
		// top and left, 3 px at the right and 5 px at the bottom, so a 100 by 50 clip gives (1, 1,
		// 97, 45).
		canvas.getClipBounds(_canvasRect);

		_outline.set(1, 1, _canvasRect.right - 3, _canvasRect.bottom - 5);

		// _willDraw takes precedence over the white flag when both are true.
		if (_willDraw) {
			canvas.drawRect(_outline, _paint);
		}
		else if (_willDrawWhiteStroke) {
			// _whitePaint serves both the white and the divider case, so its color is set again
			// before each use.
			_whitePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
			
			canvas.drawRect(_outline, _whitePaint);
		}
		else if (!_isFirstPass) {
			_whitePaint.setColor(ContextCompat.getColor(getContext(), R.color.divider));
			
			canvas.drawRect(_outline, _whitePaint);
		}
	}
	
	private void init(Context context) {
		_willDraw = false;
		_willDrawWhiteStroke = false;
		_isFirstPass = true;

		_paint = new Paint();
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(ContextCompat.getColor(context, R.color.primary));
		_paint.setStrokeWidth(1.0f);

		_whitePaint = new Paint();
		_whitePaint.setStyle(Paint.Style.STROKE);
		_whitePaint.setColor(ContextCompat.getColor(context, R.color.white));
		_whitePaint.setStrokeWidth(1.0f);
		
		_outline = new Rect(0, 0, 0, 0);
		_canvasRect = new Rect(0, 0, 0, 0);
	}
	
	public void setWillDraw(boolean willDraw, boolean willDrawWhiteStroke) {
		_willDraw = willDraw;
		_willDrawWhiteStroke = willDrawWhiteStroke;
		invalidate();
	}
	
	public void setIsFirstPass(boolean isFirstPass) {
		// Does not invalidate, so the change shows on the next draw.
		_isFirstPass = isFirstPass;
	}
}
