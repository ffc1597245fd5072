package com.huawei.ahdp.utils;

import android.widget.ExpandableListView;

/**
 * Told when an application of the side menu is tapped.
 */
public interface ChildClickListener extends ExpandableListView.OnChildClickListener
{
}
