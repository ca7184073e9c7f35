// Stand-in for the WeekdaysPicker library (not served by any registry): seven toggle buttons, one
// per weekday from Sunday to Saturday; the selected days are Calendar day numbers
// (Calendar.SUNDAY = 1 .. Calendar.SATURDAY = 7) in week order.
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {

    private final ToggleButton[] days = new ToggleButton[7];

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < days.length; i++) {
            String name = names[Calendar.SUNDAY + i];
            days[i] = new ToggleButton(context);
            days[i].setText(name);
            days[i].setTextOn(name);
            days[i].setTextOff(name);
            addView(days[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public List<Integer> getSelectedDays() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            if (days[i].isChecked()) {
                selected.add(Calendar.SUNDAY + i);
            }
        }
        return selected;
    }

    public void setSelectedDays(List<Integer> selectedDays) {
        for (int i = 0; i < days.length; i++) {
            days[i].setChecked(selectedDays != null && selectedDays.contains(Calendar.SUNDAY + i));
        }
    }
}
