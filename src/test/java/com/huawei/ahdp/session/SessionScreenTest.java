/*
 * Tests the session screen under Robolectric: the connect call order and display size, a refused
 * connect, the extend key bar and its key chooser, pinning, soft and hardware key input, scrolling
 * the caret above the soft keyboard, the engine cursor, the watermark, network status, and the
 * floating button with its radial menu and drags. Each test opens a session through
 * SessionTestBase.open with a password and raises engine events through ShadowLibHDP. It then
 * reads the library calls the activity made, by name through names or by arguments through args.
 * Engine events are posted, so the main looper is idled before the UI is checked.
 */
package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.settings.CellViewHolder;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.stubs.ShadowLibHDP;
import com.huawei.ahdp.utils.ActionMenuItem;
import com.huawei.ahdp.utils.DraggableActionButton;
import com.huawei.ctworkspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest extends SessionTestBase
{
    @Test
    public void tappingAConnectionConnectsAndShowsTheDisplay() throws Exception
    {
        open("secret");
        List<String> names = ShadowLibHDP.names();
        // The first occurrence of each name must come after that of the one before; a missing name
        // has index -1 and fails the check.
        String[] order = {"hdp_setHdpSettings", "hdp_new", "hdp_set_connection_info", "hdp_connect", "hdp_set_display_info",
                "hdp_start", "hdp_setMainSurface"};
        int last = -1;
        for (String name : order)
        {
            assertTrue(name + " after the one before in " + names, names.indexOf(name) > last);
            last = names.indexOf(name);
        }
        // Connection info carries the host, the user, the password given to open, and the domain.
        assertEquals("1, 10.0.0.5, alice, secret, corp", args("hdp_set_connection_info").get(0));
        String[] display = args("hdp_set_display_info").get(0).split(", ");
        // The surface view is laid out at exactly the width and height sent as display info.
        assertEquals(Integer.parseInt(display[1]), activity.surfaceView.getLayoutParams().width);
        assertEquals(Integer.parseInt(display[2]), activity.surfaceView.getLayoutParams().height);
    }

    @Test
    public void refusedConnectTellsTheUserEndsAndReleases() throws Exception
    {
        // Opening with an empty password ends in a refused connect.
        open("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.session_connect_failed)));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowLibHDP.names().contains("hdp_start"));
        controller.pause().stop().destroy();
        // hdp_free comes only once the activity is destroyed, not when it starts finishing.
        assertTrue(ShadowLibHDP.names().contains("hdp_free"));
    }

    private void click(int keyIndex)
    {
        // Key buttons use their key index as view id.
        View key = activity.extendKeyBar.findViewById(keyIndex);
        // The key row scrolls, as under a finger, until the key is in sight.
        ((View) key.getParent().getParent()).scrollTo(key.getLeft(), 0);
        tapOn(key);
    }

    @Test
    public void extendKeyBarSendsTheChosenKeys() throws Exception
    {
        open("secret");
        menuItem(1);
        // The settings button starts the chooser for a result, and its intent is used to build the
        // chooser activity.
        tapOn((View) ReflectionHelpers.getField(activity.extendKeyBar, "settingsButton"));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ExtendKeySettings> keys = Robolectric.buildActivity(ExtendKeySettings.class, chooser).setup();
        ListView list = (ListView) ((ViewGroup) keys.get().findViewById(android.R.id.content)).getChildAt(0);
        // Of the 31 key cells, only 0, 20 and 28 are checked: Ctrl, F5 and the key that sends
        // Ctrl+Alt+Del.
        for (int key = 0; key < 31; key++)
        {
            View cell = list.getAdapter().getView(key, null, list);
            ((CellViewHolder) cell.getTag()).checkBox.setChecked(key == 0 || key == 20 || key == 28);
        }
        // The chooser is torn down before the result is delivered, and the session then rebuilds
        // its bar from the choice.
        keys.pause().stop().destroy();
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertEquals("Ctrl", ((Button) activity.extendKeyBar.findViewById(0)).getText().toString());
        assertEquals("F5", ((Button) activity.extendKeyBar.findViewById(20)).getText().toString());
        // A key that was not chosen gets no button.
        assertNull(activity.extendKeyBar.findViewById(2));

        click(0);
        click(20);
        click(0);
        // Ctrl toggles: the first tap sends 17 down and the second sends its release, with F5's
        // 116 sent down and up in between.
        assertEquals(Arrays.asList("1, 17, 1", "1, 116, 1", "1, 116, 0", "1, 17, 0"), args("hdp_notifykeyboardMessage"));
        click(28);
        assertEquals(1, args("hdp_sendCtrlAltDel").size());
    }

    @Test
    public void aTapPutsTheKeyBarAwayUnlessPinned() throws Exception
    {
        open("secret");
        menuItem(1);
        assertEquals(View.VISIBLE, activity.extendKeyBar.getVisibility());
        // A tap on the session view hides an unpinned key bar.
        tapOn(activity.sessionView);
        assertEquals(View.GONE, activity.extendKeyBar.getVisibility());

        menuItem(1);
        // Once pinned, the same tap leaves the bar shown.
        tapOn((View) ReflectionHelpers.getField(activity.extendKeyBar, "pinButton"));
        tapOn(activity.sessionView);
        assertEquals(View.VISIBLE, activity.extendKeyBar.getVisibility());
    }

    @Test
    public void softAndHardwareKeysReachTheSession() throws Exception
    {
        open("secret");
        // Soft keyboard text arrives through the session view's InputConnection.
        InputConnection input = activity.sessionView.onCreateInputConnection(new EditorInfo());
        input.commitText("Hi", 1);
        input.deleteSurroundingText(1, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 0, KeyEvent.META_SHIFT_ON));
        // Each letter is sent as a down and up pair, and capitals are wrapped in 16 down and up.
        // So "H" gives 16, 72, 72, 16, "i" gives 73, and the hardware B with META_SHIFT_ON gives
        // 16, 66, 66, 16.
        assertEquals(Arrays.asList("1, 16, 1", "1, 72, 1", "1, 72, 0", "1, 16, 0", "1, 73, 1", "1, 73, 0",
                "1, 16, 1", "1, 66, 1", "1, 66, 0", "1, 16, 0"), args("hdp_notifykeyboardMessage"));
        // deleteSurroundingText sends one backspace.
        assertEquals(1, args("hdp_sendBackspace").size());

        // With user setting 10 set to 1, committed text goes as Unicode code points instead of key
        // codes.
        HDPSettings.getInstance().setUserIntSetting(10, 1);
        input.commitText("é", 1);
        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Arrays.asList("1, " + (int) 'é' + ", 0"), args("hdp_insertUnicode"));
        // The hardware delete key sends a second backspace.
        assertEquals(2, args("hdp_sendBackspace").size());
    }

    @Test
    public void theCaretIsScrolledAboveTheSoftKeyboard() throws Exception
    {
        open("secret");
        // The check below uses 440 + 20 = 460 as the caret's bottom in session view coordinates.
        ShadowLibHDP.raise("onReceiveCareInfo", 1, 50, 440, 2, 20);
        // Menu item 0 brings up the soft keyboard.
        menuItem(0);
        // The soft keyboard covers the window below y 300.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(300);
        // A layout pass is what makes the activity react to the shorter visible area.
        activity.contentView.getViewTreeObserver().dispatchOnGlobalLayout();
        int[] at = new int[2];
        activity.sessionView.getLocationOnScreen(at);
        // After the view's scroll, the caret's bottom on screen must be at or above y 300.
        assertTrue(at[1] + 460 - activity.sessionView.getScrollY() <= 300);
        assertEquals(View.VISIBLE, activity.extendKeyBar.getVisibility());
    }

    @Test
    public void engineCursorWatermarkAndNetworkStatusShow() throws Exception
    {
        open("secret");
        Bitmap shape = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8 × 8 cursor with hotspot 3, 4.
        ShadowLibHDP.raise("onChangeCursor", shape, 3, 4);
        ShadowLooper.idleMainLooper();
        assertSame(shape, ReflectionHelpers.getField(activity.cursorView, "cursorBitmap"));
        // The default cursor size setting (50) draws the cursor at 1.5 times its size.
        assertEquals(4, (int) ReflectionHelpers.getField(activity.cursorView, "hotspotX"));
        // The hotspot scales too: 3 × 1.5 = 4.5, kept as 4, and 4 × 1.5 = 6.
        assertEquals(6, (int) ReflectionHelpers.getField(activity.cursorView, "hotspotY"));

        ShadowLibHDP.raise("onCreateLayerWaterMask");
        // A text watermark added between create and show becomes the data of the shown layer.
        ShadowLibHDP.raise("onAddTextWaterMask", 1, 0, 0, 400, 200, 1.0, "CONFIDENTIAL".getBytes(StandardCharsets.UTF_8));
        ShadowLibHDP.raise("onShowLayerWaterMask");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.waterMark.getVisibility());
        assertEquals("CONFIDENTIAL", activity.waterMark.data.text);
        ShadowLibHDP.raise("onDelLayerWaterMask");
        ShadowLooper.idleMainLooper();
        // Deleting the layer clears the activity's waterMark field entirely.
        assertNull(activity.waterMark);

        ShadowLibHDP.raise("onNetStatusChange", 120);
        ShadowLooper.idleMainLooper();
        TextView latency = (TextView) activity.floatButton.findViewById(R.id.float_center_text);
        // 120 ms shows as "120ms", a line break, then the net_generally text.
        assertEquals("120ms\r\n" + activity.getString(R.string.net_generally), latency.getText().toString());
    }

    @Test
    public void floatingMenuOpensAndEachItemRunsAlone() throws Exception
    {
        open("secret");
        tapOn(activity.floatButton);
        assertTrue(activity.floatMenu.isOpen());
        assertTrue(activity.panelShown);
        float[] center = middle(activity.floatButton);
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_radius);
        // Each menu item is under half the frame width and sits one action_menu_radius from the
        // button centre, within 2 px.
        for (ActionMenuItem item : activity.floatMenu.getItems())
        {
            float[] at = middle(item.view);
            assertTrue(item.view.getWidth() < activity.contentFrame.getWidth() / 2);
            assertEquals(radius, Math.hypot(at[0] - center[0], at[1] - center[1]), 2);
        }
        // Item 0 brings up the soft keyboard and closes the menu without ending the session.
        tapOn(activity.floatMenu.getItems().get(0).view);
        assertFalse(activity.isFinishing());
        assertFalse(activity.floatMenu.isOpen());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // Item 3 ends the session.
        menuItem(3);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        List<String> names = ShadowLibHDP.names();
        // On destroy, hdp_stop must come before hdp_free.
        assertTrue(names.indexOf("hdp_stop") < names.indexOf("hdp_free"));
    }

    /** A finger drags the floating button by dx, dy in ten steps, staying on it as it follows. */
    private void drag(float dx, float dy)
    {
        float[] at = middle(activity.floatButton);
        touchAt(MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 10; step++)
        {
            // Each move covers a tenth of the way, so the finger stays on the button as it
            // follows.
            touchAt(MotionEvent.ACTION_MOVE, at[0] + dx * step / 10, at[1] + dy * step / 10);
        }
        touchAt(MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
        // A second of looper time lets the button settle against a side before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void floatingButtonDragsOpensNoMenuAndStaysOnTheScreen() throws Exception
    {
        open("secret");
        DraggableActionButton button = activity.floatButton;
        float y = button.getY();
        // The button moves up 40 left and 80 up; Y follows the finger exactly, while X snaps to
        // the right side, which the button is nearer.
        drag(-40, -80);
        assertFalse(activity.floatMenu.isOpen());
        assertEquals(y - 80, button.getY(), 0);
        assertEquals("rests at the nearer side", activity.contentFrame.getWidth() - button.getWidth(), button.getX(), 0);

        // A drag far above the top is held within the screen, and moving half the frame left makes
        // the left side nearer.
        drag(-activity.contentFrame.getWidth() / 2, -2000);
        assertTrue("stays on the screen", button.getY() >= 0 && button.getY() <= y - 80);
        assertEquals("rests at the left side", 0, button.getX(), 0);

        tapOn(button);
        assertTrue(activity.floatMenu.isOpen());
        float[] center = middle(button);
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_radius);
        View screen = activity.getWindow().getDecorView();
        for (ActionMenuItem item : activity.floatMenu.getItems())
        {
            float[] at = middle(item.view);
            // With the button at the left edge, every item must still fit inside the window's
            // decor view.
            assertTrue("on the screen", at[0] - item.view.getWidth() / 2f >= 0 && at[0] + item.view.getWidth() / 2f <= screen.getWidth()
                    && at[1] - item.view.getHeight() / 2f >= 0 && at[1] + item.view.getHeight() / 2f <= screen.getHeight());
            assertEquals(radius, Math.hypot(at[0] - center[0], at[1] - center[1]), 2);
        }
        boolean mouseMode = activity.mouseMode;
        // Item 2 toggles mouseMode and closes the menu.
        tapOn(activity.floatMenu.getItems().get(2).view);
        assertEquals(!mouseMode, activity.mouseMode);
        assertFalse(activity.floatMenu.isOpen());
        assertFalse(activity.isFinishing());
    }
}
