/*
 * Holds the title and check box views of one list cell, so a recycled row skips repeated view
 * lookups.
 */
package com.huawei.ahdp.settings;

import android.widget.CheckBox;
import android.widget.TextView;

public final class CellViewHolder
{
    public TextView titleView;
    public CheckBox checkBox;
}
