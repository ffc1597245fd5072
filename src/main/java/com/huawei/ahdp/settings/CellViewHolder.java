package com.huawei.ahdp.settings;

import android.widget.CheckBox;
import android.widget.TextView;

public final class CellViewHolder
{
    public TextView titleView;
    public CheckBox checkBox;
    
    /**
     * The argument is not stored. Both views stay null until the adapter fills them after
     * inflating.
     */
    public CellViewHolder(ExtendKeySettings extendKeySettings)
    {
        this.titleView = null;
        this.checkBox = null;
    }
}
