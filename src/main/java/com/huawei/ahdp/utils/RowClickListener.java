/*
 * Opens or closes a row's buttons when its arrow is tapped, reading the row position from the view
 * id that getView sets; tapping another row first closes all rows.
 */
package com.huawei.ahdp.utils;

import android.view.View;

/**
 * 右箭头点击监听，切换该行按钮的显示状态
 * 
 */
final class RowClickListener implements View.OnClickListener {
    private UserListAdapter adapter;

    RowClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedId = v.getId();
        if (adapter.lastSelectedId != adapter.selectedId) {
            adapter.clearSelection();
        }
        adapter.lastSelectedId = v.getId();
        // A missing entry counts as false, so the first tap opens a row and a second tap closes
        // it.
        adapter.checkedStates
                .put(v.getId(), !Boolean.TRUE.equals(adapter.checkedStates.get(v.getId())));
        adapter.clickedPosition = v.getId();
        adapter.notifyDataSetChanged();
    }
}
