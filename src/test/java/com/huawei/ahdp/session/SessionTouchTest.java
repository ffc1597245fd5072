package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionTouchTest extends SessionTestBase
{
    private long downTime;

    private void touch(int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN)
        {
            downTime = SystemClock.uptimeMillis();
        }
        activity.sessionView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private static void later(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The mouse messages since the last call, as "action x y wheel". */
    private int seen = 0;

    private List<String> mouse()
    {
        List<String> all = new ArrayList<String>();
        for (String call : args("hdp_notifyMouseMessage"))
        {
            String[] a = call.split(", ");
            all.add(a[1] + " " + a[2] + " " + a[3] + " " + a[4]);
        }
        List<String> fresh = new ArrayList<String>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    @Test
    public void tapsLongPressAndDragBecomeMouseInput() throws Exception
    {
        open("secret");
        tap(300, 200);
        assertEquals(Arrays.asList("1 300 200 0", "2 300 200 0", "4 300 200 0", "4 300 200 0"), mouse());

        later(300);
        tap(120, 80);
        tap(120, 80);
        List<String> doubleTap = mouse();
        assertEquals(3, doubleTap.stream().filter(m -> m.startsWith("2 120 80")).count());

        later(300);
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        later(300);
        touch(MotionEvent.ACTION_UP, 50, 60);
        assertTrue(mouse().containsAll(Arrays.asList("8 50 60 0", "16 50 60 0")));

        later(300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 103, 102);
        touch(MotionEvent.ACTION_UP, 103, 102);
        assertEquals("a move below the drag threshold stays a click", "2 100 100 0", mouse().get(1));

        later(300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 125);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        touch(MotionEvent.ACTION_UP, 200, 150);
        List<String> drag = mouse();
        assertEquals("2 100 100 0", drag.get(0));
        assertTrue(drag.contains("1 200 150 0"));
        assertEquals("4 200 150 0", drag.get(drag.size() - 1));
    }

    @Test
    public void twoFingersScrollTheWheelBothWays() throws Exception
    {
        open("secret");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        for (int y = 110; y <= 160; y += 10)
        {
            touch(MotionEvent.ACTION_MOVE, 100, y, 200, y);
        }
        for (int y = 150; y >= 60; y -= 10)
        {
            touch(MotionEvent.ACTION_MOVE, 100, y, 200, y);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 60, 200, 60);
        touch(MotionEvent.ACTION_UP, 100, 60);
        List<String> wheel = new ArrayList<String>();
        for (String m : mouse())
        {
            if (m.startsWith(SessionActivity.MOUSE_WHEEL + " "))
            {
                wheel.add(m.substring(m.lastIndexOf(' ') + 1));
            }
        }
        assertEquals("-120", wheel.get(0));
        assertEquals("120", wheel.get(wheel.size() - 1));
        assertEquals("one event per 20 dp of the 60", 3, wheel.stream().filter("-120"::equals).count());
    }

    @Test
    public void mouseModeMovesTheCursorClicksThereAndScrollsAtTheEdge() throws Exception
    {
        HDPSettings.getInstance().setUserIntSetting(6, 3);
        HDPSettings.getInstance().saveSettings(RuntimeEnvironment.getApplication());
        open("secret");
        activity.floatMenu.getItems().get(2).view.performClick();
        assertTrue(activity.mouseMode);
        assertEquals(View.VISIBLE, activity.cursorView.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_UP, 130, 120);
        int x = activity.cursorView.getCursorX();
        int y = activity.cursorView.getCursorY();
        assertTrue(x >= 30 && y >= 20);
        mouse();

        later(300);
        tap(250, 300);
        assertEquals("1 " + x + " " + y + " 0", mouse().get(0));

        int width = activity.findViewById(com.huawei.ctworkspace.R.id.sessionViewRoot).getWidth();
        activity.cursorView.setPosition(width - 5, 50);
        later(300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 100);
        touch(MotionEvent.ACTION_UP, 130, 100);
        assertEquals(width - 5, activity.cursorView.getCursorX());
        assertEquals(30, activity.sessionView.getScrollX());
    }

    @Test
    public void directTouchSendsPointersAndResendsAStillFinger() throws Exception
    {
        HDPSettings.getInstance().setUserIntSetting(12, 1);
        HDPSettings.getInstance().saveSettings(RuntimeEnvironment.getApplication());
        open("secret");
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        List<String> touches = args("hdp_injectTouchToServer");
        assertEquals(1, touches.size());
        assertTrue(touches.get(0), touches.get(0).contains("id=0") && touches.get(0).contains("x=40")
                && touches.get(0).contains("flag=" + (0x00010000 | 0x2 | 0x4)));
        later(250);
        assertEquals(2, args("hdp_injectTouchToServer").size());
        touch(MotionEvent.ACTION_UP, 40, 50);
        assertTrue(args("hdp_injectTouchToServer").get(2).contains("flag=" + 0x00040000));
        assertTrue(mouse().isEmpty());
    }

    private void waitForMargin(int margin) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (activity.slideLayoutParams.leftMargin != margin && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(margin, activity.slideLayoutParams.leftMargin);
    }

    @Test
    public void leftEdgeSwipeOpensTheSideMenuOfPublishedApps() throws Exception
    {
        ArrayList<AppModel> apps = new ArrayList<AppModel>(Arrays.asList(new AppModel("Word", 0, null, 0),
                new AppModel("Excel", 0, null, 1)));
        LibHDP.setAllAppList(RuntimeEnvironment.getApplication(), apps, true, false, "alice", "corp", "t", "wi");
        open("secret");
        assertEquals(2, activity.menuAdapter.getChildrenCount(0));

        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 200);
        touch(MotionEvent.ACTION_UP, 250, 200);
        waitForMargin(0);
        assertTrue(activity.sideMenuShown);

        mouse();
        later(300);
        tap(300, 200);
        assertTrue("taps are ignored while the menu is open", mouse().isEmpty());

        ExpandableListView list = (ExpandableListView) activity.slideLayout.getChildAt(0);
        list.expandGroup(0);
        activity.onChildClick(list, null, 0, 1, 1);
        assertEquals(Arrays.asList("1, Excel"), args("hdp_startRailApp"));
        waitForMargin(activity.minLeftMargin);
        assertFalse(activity.sideMenuShown);

        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 200);
        touch(MotionEvent.ACTION_UP, 250, 200);
        waitForMargin(0);
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 200);
        touch(MotionEvent.ACTION_UP, 40, 200);
        waitForMargin(activity.minLeftMargin);
        assertFalse(activity.sideMenuShown);
    }
}
