/*
 * Runs session UI commands, chosen by msg.what, on the looper of the thread that built the
 * handler: the watermark layer lifecycle, the cursor bitmap, status changes, toasts, the gesture
 * tracker, display and layout refresh, the camera switch and float menu, the speech button, the
 * float button state, and the menu list. The activity is held through a weak reference, so queued
 * messages do not keep it alive, and messages that arrive after it is collected are dropped.
 * Unknown codes are ignored.
 */
package com.huawei.ahdp.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ctworkspace.R;

import java.lang.ref.WeakReference;

final class SessionHandler extends Handler
{
    private WeakReference<SessionActivity> ref;

    SessionHandler(SessionActivity parent)
    {
        super();
        ref = new WeakReference<SessionActivity>(parent);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        SessionActivity parent = ref.get();
        if (parent == null)
        {
            return;
        }
        switch (msg.what)
        {
            case 23:
                parent.updateWaterMarkLayer();
                break;
            case 22:
                parent.hideWaterMarkLayer();
                break;
            case 24:
                // msg.obj must be a WaterMaskData.
                parent.drawWaterMark((WaterMaskData) msg.obj);
                break;
            case 25:
                // arg1 is passed as a code along with the text of msg.obj, which must be non-null.
                parent.finishWithMessage(msg.arg1, msg.obj.toString());
                break;
            case 13:
                parent.createWaterMarkLayer();
                break;
            case 14:
                parent.deleteWaterMarkLayer();
                break;
            case 15:
                parent.showWaterMarkLayer();
                break;
            case 7:
                // The message carries no data; the bitmap and hotspot are read from activity
                // fields, which must be set before it is posted.
                parent.cursorView.setCursorBitmap(parent.cursorBitmap, parent.cursorHotX, parent.cursorHotY);
                break;
            case 3:
                parent.onStatusChanged(msg.arg1);
                break;
            case 12:
                // arg1 is a string resource id.
                parent.showToast(parent.getString(msg.arg1));
                break;
            case 9:
                if (parent.gestureTracker != null)
                {
                    // The tracker is reset before it is shown and after it is hidden, so each
                    // showing starts with an empty trail.
                    parent.gestureTracker.reset();
                    parent.gestureTracker.setVisibility(View.VISIBLE);
                }
                break;
            case 10:
                if (parent.gestureTracker != null)
                {
                    parent.gestureTracker.setVisibility(View.INVISIBLE);
                    parent.gestureTracker.reset();
                }
                break;
            case 1:
                parent.refreshDisplay();
                break;
            case 4:
                Log.v("SessionActivity", "TASK_CMD_SetCamSwitchVisiable");
                parent.showCamSwitch();
                if (parent.camera != null)
                {
                    parent.camSwitchShown = true;
                    // Only camera mode 2 also expands the float menu with the camera icon.
                    if (parent.camera.mode == 2)
                    {
                        parent.floatMenu.setExpanded(true);
                        parent.floatButton.setCenterIcon(parent.getResources().getDrawable(R.drawable.float_center));
                        parent.setFloatIcon(R.drawable.float_cam);
                    }
                }
                break;
            case 5:
                Log.v("SessionActivity", "TASK_CMD_SetCamSwitchGONE");
                parent.hideCamSwitch();
                parent.camSwitchShown = false;
                // floatMenuState is static; a negative value means there is no saved menu state to
                // restore.
                if (SessionActivity.floatMenuState >= 0)
                {
                    parent.floatMenu.setExpanded(true);
                    parent.floatButton.setCenterIcon(parent.getResources().getDrawable(R.drawable.float_center));
                    parent.floatMenu.restoreState(SessionActivity.floatMenuState);
                }
                break;
            case 2:
                parent.refreshLayout();
                break;
            case 6:
            	Log.v("SessionActivity", "TASK_CMD_SetSpeechButtonVisibility");
            	// arg1 is a View visibility constant.
            	parent.extendKeyBar.setSpeechButtonVisibility(msg.arg1);
            	break;
            case 8:
                if (parent.floatButton != null)
                {
                    parent.floatButton.setButtonState(msg.arg1);
                }
                break;
            case 11:
                if (parent.menuAdapter != null)
                {
                    // Posted by TouchInputHandler.onMenuOpen.
                    parent.menuAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
