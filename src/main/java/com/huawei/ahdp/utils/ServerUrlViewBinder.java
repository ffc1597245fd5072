/*
 * Shows the serverurl column as the value CryptoUtil.decrypt returns for it, and also stores that
 * value in the adapter's serverUrl.
 */
package com.huawei.ahdp.utils;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * 对个别字段进行解密处理
 * 
 */
final class ServerUrlViewBinder implements SimpleCursorAdapter.ViewBinder {
    private UserListAdapter adapter;

    /**
     * ServerUrlViewBinder
     * 
     * @param adapter
     *            adapter
     */
    ServerUrlViewBinder(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bool = false;
        // Returning true tells SimpleCursorAdapter the view is bound; other columns return false
        // and get the default binding.
        if (cursor.getColumnIndex("serverurl") == columnIndex) {
            TextView tv = (TextView) view;
            adapter.serverUrl = cursor.getString(columnIndex);
            adapter.serverUrl = CryptoUtil.decrypt(adapter.serverUrl);
            tv.setText(adapter.serverUrl);
            bool = true;
        }
        return bool;
    }
}
