// Stand-in for the LinearTimer library (not served by any registry): a view that draws a grey
// ring and, over it, an arc from the top that grows with the elapsed part of its LinearTimer.
package io.github.krtkush.lineartimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LinearTimerView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float radius;
    private float progress;

    /**
     * The library takes its radius, stroke width and colours from layout attributes. This stub
     * reads none of them: it always starts with a 40 dp radius and an 8 dp stroke, a light grey
     * ring and an arc in the theme accent.
     */
    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        TypedValue accent = new TypedValue();
        arcPaint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY);
        setCircleRadiusInDp(40);
        setStrokeWidthInDp(8);
    }

    public void setCircleRadiusInDp(int radiusInDp) {
        radius = dp(radiusInDp);
        requestLayout();
        invalidate();
    }

    public void setStrokeWidthInDp(int strokeWidthInDp) {
        ringPaint.setStrokeWidth(dp(strokeWidthInDp));
        arcPaint.setStrokeWidth(dp(strokeWidthInDp));
        requestLayout();
        invalidate();
    }

    /** The elapsed fraction of the timer, 0..1; set by LinearTimer. */
    void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Math.ceil(2 * radius + ringPaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        float r = Math.min(radius, Math.min(getWidth(), getHeight()) / 2f - half);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, -90f, 360f * progress, false, arcPaint);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
