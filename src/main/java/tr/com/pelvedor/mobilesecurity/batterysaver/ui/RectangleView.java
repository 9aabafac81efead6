/*
 * Placeholder list-row view drawn on white, with a divider line along the bottom and three filled
 * rectangles standing in for an image, an app name and a status. Shapes are sized from the height
 * recorded in onMeasure, so they scale with row height. The 20 and 10 px gaps are raw pixels,
 * while the stroke width is scaled by density.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.batterysaver.R;

public class RectangleView extends View {
    private float _screenDensity;
    private RectF _rectangle;
    private Paint _paint;
    private Paint _imagePaint;
    private int _width = 0;
    private int _height = 0;
    private float _strokeWidth;
    private Rect _imageRectangle;
    private Rect _appNameRectangle;
    private Rect _statusRectangle;


    public RectangleView(Context context) {
        super(context);

        init(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }


    public RectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        _screenDensity = getResources().getDisplayMetrics().density;
        _rectangle = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        _imageRectangle = new Rect(0, 0, 0, 0);
        _appNameRectangle = new Rect(0, 0, 0, 0);
        _statusRectangle = new Rect(0, 0, 0, 0);

        // One dp of stroke, for example 3 px at density 3.
        _strokeWidth = scale(1.0f);

// Stroke paint for the divider line
        _paint = new Paint();
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(_strokeWidth);
        _paint.setColor(ContextCompat.getColor(context, R.color.divider));

//Fill paint for the placeholder rectangles
        _imagePaint = new Paint();
        _imagePaint.setStyle(Paint.Style.FILL);
        _imagePaint.setColor(ContextCompat.getColor(context, R.color.divider));

    }

    private float scale(float val) {
        return val * _screenDensity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

//Draw a line under item
        float halfStroke = _strokeWidth / 2;
        // Drawn half a stroke above the bottom edge so the whole line stays inside the view.
        canvas.drawLine(0, _height-halfStroke, _width, _height-halfStroke, _paint);

        //Draw a Rectangle on the left side
        int resLeftPadding = (_height / 4);
        int resSize = (int) (_height * 0.75);

        _imageRectangle.set(20, resLeftPadding, resSize, resSize);
        canvas.drawRect(_imageRectangle, _imagePaint);

        //Draw a Rectengle for app name
        _appNameRectangle.set(resSize + 20 + 20, resLeftPadding, resSize + 20 + 20 + _height, resLeftPadding + (_height / 4));
        canvas.drawRect(_appNameRectangle, _imagePaint);

        //Draw a Rectangle for status
        _statusRectangle.set(resSize + 20 + 20, resLeftPadding + _height / 4 + 10, resSize + 20 + 20 + (_height / 2), resLeftPadding + (_height / 2));
        canvas.drawRect(_statusRectangle, _imagePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The raw spec sizes are kept for onDraw. The super call that follows sets the measured
        // size again by View's default rules.
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(_width, _height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
