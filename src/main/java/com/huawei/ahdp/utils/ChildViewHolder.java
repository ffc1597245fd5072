package com.huawei.ahdp.utils;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one application row of AppExpandListAdapter.
 */
final class ChildViewHolder
{
    ImageView icon;
    TextView name;
    ImageView favorite;
    ChildTouchListener touchListener;
}
