/*
 * Turns a tap on a row's copy button into message code 2 on the handler set through
 * UserListAdapter.setHandler, carrying the row position.
 */
package com.huawei.ahdp.utils;

import android.os.Message;
import android.view.View;

/**
 * CopyClickListener
 * 
 */
final class CopyClickListener implements View.OnClickListener {
    private UserListAdapter adapter;

    /**
     * CopyClickListener
     * 
     * @param adapter
     *            adapter
     */
    CopyClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // arg1 is the row whose arrow RowClickListener handled last; the clicked view v is not
        // read.
        msg.arg1 = adapter.clickedPosition;
        msg.what = 2;
        UserListAdapter.handler.sendMessage(msg);
    }

}
