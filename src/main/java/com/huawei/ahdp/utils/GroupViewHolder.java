package com.huawei.ahdp.utils;

import android.widget.TextView;

/**
 * The title view of one group of AppExpandListAdapter.
 */
final class GroupViewHolder
{
    TextView text;
}
