/*
 * Turns a tap on a row's delete button into message code 3 on the handler set through
 * UserListAdapter.setHandler, carrying the row position.
 */
package com.huawei.ahdp.utils;

import android.os.Message;
import android.view.View;

/**
 * DeleteClickListener
 */
final class DeleteClickListener implements View.OnClickListener {
    private UserListAdapter adapter;

    /**
     * DeleteClickListener
     * 
     * @param adapter
     *            adapter
     */
    DeleteClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.arg1 = adapter.clickedPosition;
        msg.what = 3;
        // UserListAdapter.handler is static and null until setHandler is called, so it has to be
        // set before any row button is clicked.
        UserListAdapter.handler.sendMessage(msg);
    }
}
