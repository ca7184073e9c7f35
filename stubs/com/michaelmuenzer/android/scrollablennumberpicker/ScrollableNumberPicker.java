// Stand-in for the ScrollableNumberPicker library (not served by any registry): a horizontal
// "- value +" picker whose value stays within [min, max] (1..999 unless the code sets them) and
// moves by one with each tap of minus or plus.
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrollableNumberPicker extends LinearLayout {

    private final TextView valueView;
    private int minValue = 1;
    private int maxValue = 999;
    private int value = 1;

    /**
     * The attrs go only to LinearLayout. The library reads its value and bounds from layout
     * attributes, but this stub reads none, so any value or bounds other than the defaults must be
     * set from code.
     */
    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("\u2212");
        minus.setOnClickListener(v -> setValue(value - 1));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(3);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> setValue(value + 1));
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueView.setText(String.valueOf(this.value));
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }
}
