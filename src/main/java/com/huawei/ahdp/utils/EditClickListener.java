/*
 * Turns a tap on a row's edit button into message code 1 on the handler set through
 * UserListAdapter.setHandler, carrying the row position.
 */
package com.huawei.ahdp.utils;

import android.os.Message;
import android.view.View;

/**
 * EditClickListener
 * 
 */
final class EditClickListener implements View.OnClickListener {
    private UserListAdapter adapter;

    /**
     * EditClickListener
     * 
     * @param adapter
     *            adapter
     */
    EditClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // clickedPosition is set by RowClickListener to the row of the last arrow tap, so every
        // button sends that row whatever view v is.
        msg.arg1 = adapter.clickedPosition;
        msg.what = 1;
        UserListAdapter.handler.sendMessage(msg);
    }

}
