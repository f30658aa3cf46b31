// Stand-in for Android-PickerView's OnTimeSelectListener (not served by any registry):
// told the date the user confirmed in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** date: the picked time; v: the picker's content view. */
    void onTimeSelect(Date date, View v);
}
