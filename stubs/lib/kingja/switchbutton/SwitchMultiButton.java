// Stand-in for the SwitchMultiButton library (not served by any registry): a row of text tabs, the
// selected one filled; a tap selects a tab. The tab texts come from android:entries in the layout
// (two blank tabs when none are given).
package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SwitchMultiButton extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] tabs = {"", ""};
    private int selectedTab;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:entries is read here. The library's own layout attributes, such as its tab
        // texts, colours and starting tab, are ignored, so the colours always follow the theme
        // accent and tab 0 starts selected.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null && entries.length > 0) {
            tabs = entries;
        }
        TypedValue accent = new TypedValue();
        fillPaint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY);
        framePaint.setColor(fillPaint.getColor());
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(1));
        textPaint.setTextSize(dp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(160), widthMeasureSpec), resolveSize((int) dp(36), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setSelectedTab(Math.max(0, Math.min(tabs.length - 1, (int) (event.getX() * tabs.length / getWidth()))));
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tabWidth = (float) getWidth() / tabs.length;
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < tabs.length; i++) {
            float left = i * tabWidth;
            if (i == selectedTab) {
                canvas.drawRect(left, 0, left + tabWidth, getHeight(), fillPaint);
            }
            canvas.drawRect(left, 0, left + tabWidth, getHeight(), framePaint);
            textPaint.setColor(i == selectedTab ? Color.WHITE : fillPaint.getColor());
            canvas.drawText(tabs[i].toString(), left + tabWidth / 2, textY, textPaint);
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
