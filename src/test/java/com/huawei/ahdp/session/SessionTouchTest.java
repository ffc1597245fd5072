/*
 * Drives the session view with touch events built by hand on Robolectric's paused main looper, and
 * checks what the recorded engine calls receive. The cases are mouse messages for taps, long
 * presses, drags and two-finger scrolls, the cursor in mouse mode, direct touch injection by
 * pointer id, and the left-edge side menu. Each test opens the session through the base class,
 * sets any stored settings first, then feeds sessionView through touch or touchIds. Those two
 * share downTime, so every event of a gesture carries its ACTION_DOWN time. later moves the looper
 * clock so timed work runs and gestures stay apart, and mouse returns only the mouse messages
 * recorded since its last call.
 */
package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.stubs.ShadowLibHDP;
import com.huawei.ahdp.wi.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionTouchTest extends SessionTestBase
{
    /**
     * Set on each ACTION_DOWN and reused by the following events, since MotionEvent expects all
     * events of one gesture to share the time of its down.
     */
    private long downTime;

    private void touch(int action, float... xy)
    {
        touchIds(action, 0, xy);
    }

    /** A touch whose pointers have the ids from firstId on. */
    private void touchIds(int action, int firstId, float... xy)
    {
        // xy holds x,y pairs, so six floats make three pointers; touchIds(MOVE, 1, 520, 424) gives
        // one pointer with id 1 at 520,424.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN)
        {
            downTime = SystemClock.uptimeMillis();
        }
        // The trailing arguments are meta state, button state, x and y precision 1, device, edge
        // flags, source and flags, all zero.
        activity.sessionView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** One finger: down at the first point, moving through the next ones, up at the last. */
    private void stroke(float... xy)
    {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2)
        {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Advances the paused main looper's clock and runs whatever falls due; SystemClock follows
     * that clock, so the next event's times are ms later too.
     */
    private static void later(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The mouse messages since the last call, as "action x y wheel". */
    private int seen = 0;

    /**
     * args gives each call's arguments joined by ", "; items 1 to 4 are kept and item 0 is
     * dropped. The list is rebuilt from every call each time, so seen is the count already handed
     * out. Calling mouse() and ignoring the result drains everything recorded so far.
     */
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
        // A single tap yields four messages, in this order, with actions 1, 2, 4 and 4, all at the
        // tap point.
        assertEquals(Arrays.asList("1 300 200 0", "2 300 200 0", "4 300 200 0", "4 300 200 0"), mouse());

        // The 300 ms gap keeps this tap from pairing with the previous one.
        later(300);
        tap(120, 80);
        tap(120, 80);
        // Counts the messages with action 2 at the tap point; two taps with no time between them
        // still give two.
        assertEquals("a quick double tap is two clicks", 2, mouse().stream().filter(m -> m.startsWith("2 120 80")).count());
        later(300);
        tap(120, 80);
        later(300);
        tap(120, 80);
        assertEquals(2, mouse().stream().filter(m -> m.startsWith("2 120 80")).count());

        later(300);
        // Holding the finger 300 ms before lifting is what brings the messages with actions 8 and
        // 16.
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        later(300);
        touch(MotionEvent.ACTION_UP, 50, 60);
        assertTrue(mouse().containsAll(Arrays.asList("8 50 60 0", "16 50 60 0")));

        later(300);
        stroke(100, 100, 103, 102, 103, 102);
        // Item 1 is the action-2 message, as in the first tap. A 3 by 2 pixel move keeps it at the
        // down point.
        assertEquals("a move below the drag threshold stays a click", "2 100 100 0", mouse().get(1));

        later(300);
        // A 100 by 50 pixel move: the first message sits at the start, an action-1 message reaches
        // the end, and the last one is the action-4 release there.
        stroke(100, 100, 150, 125, 200, 150, 200, 150);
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
        // Pointer index 1 goes down, shifted into the index bits; both pointers are listed because
        // an event carries every finger that is down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // Both fingers go down 60 pixels in steps of 10, then up 100 pixels, from 160 to 60.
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
        // The 60-pixel downward travel gives exactly three -120 wheel steps; the turn upward ends
        // on +120.
        assertEquals("one event per 20 dp of the 60", 3, wheel.stream().filter("-120"::equals).count());
    }

    @Test
    public void mouseModeMovesTheCursorClicksThereAndScrollsAtTheEdge() throws Exception
    {
        // Stored and saved before open, so the session reads it when it starts.
        HDPSettings.getInstance().setUserIntSetting(6, 3);
        HDPSettings.getInstance().saveSettings(RuntimeEnvironment.getApplication());
        open("secret");
        // The third item of the floating button's menu turns on mouse mode, as the asserts show.
        menuItem(2);
        assertTrue(activity.mouseMode);
        assertEquals(View.VISIBLE, activity.cursorView.getVisibility());
        mouse();

        stroke(100, 100, 130, 120, 130, 120);
        int x = activity.cursorView.getCursorX();
        int y = activity.cursorView.getCursorY();
        // The stroke moves 30 right and 20 down, so the cursor ends at least that far from the
        // origin.
        assertTrue(x >= 30 && y >= 20);
        assertEquals("the pointer follows the cursor", "1 " + x + " " + y + " 0", mouse().get(0));

        // The cursor shows where it is, in the server's shape at its scale (the size setting 50 and zoom 1).
        Bitmap shape = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.RED);
        // Raises the cursor-shape callback with the 8 by 8 red bitmap and two zero arguments.
        ShadowLibHDP.raise("onChangeCursor", shape, 0, 0);
        // Asks for a new layout so the cursor view is measured for the new shape; the idle then
        // runs it.
        activity.contentFrame.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(12, activity.cursorView.getWidth());
        assertEquals(x, activity.cursorView.getLeft());
        Bitmap screen = Bitmap.createBitmap(activity.contentFrame.getWidth(), activity.contentFrame.getHeight(), Bitmap.Config.ARGB_8888);
        activity.contentFrame.draw(new Canvas(screen));
        // The cursor is 12 pixels wide and drawn from x, so x+6,y+6 lands in the middle of the red
        // shape.
        assertEquals(Color.RED, screen.getPixel(x + 6, y + 6));

        later(300);
        tap(250, 300);
        // In mouse mode a tap at 250,300 reports the cursor's position, not the finger's.
        assertEquals("1 " + x + " " + y + " 0", mouse().get(0));

        int width = activity.findViewById(com.huawei.ctworkspace.R.id.sessionViewRoot).getWidth();
        // Puts the cursor 5 pixels from the right edge of the session root; the 30-pixel stroke
        // then cannot move it further. The view scrolls by those 30 instead.
        activity.cursorView.setPosition(width - 5, 50);
        later(300);
        stroke(100, 100, 130, 100, 130, 100);
        assertEquals(width - 5, activity.cursorView.getCursorX());
        assertEquals(30, activity.sessionView.getScrollX());
    }

    @Test
    public void directTouchSendsPointersAndResendsAStillFinger() throws Exception
    {
        // Saved before open; with this value touches go out as touch injections and no mouse
        // messages appear.
        HDPSettings.getInstance().setUserIntSetting(12, 1);
        HDPSettings.getInstance().saveSettings(RuntimeEnvironment.getApplication());
        open("secret");
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        List<String> touches = args("hdp_injectTouchToServer");
        assertEquals(1, touches.size());
        // The injected data prints as text, so the flag shows in decimal: 0x10000|0x2|0x4 is
        // 65542.
        assertTrue(touches.get(0), touches.get(0).contains("id=0") && touches.get(0).contains("x=40")
                && touches.get(0).contains("flag=" + (0x00010000 | 0x2 | 0x4)));
        // A finger that stays still for 250 ms is sent a second time.
        later(250);
        assertEquals(2, args("hdp_injectTouchToServer").size());
        touch(MotionEvent.ACTION_UP, 40, 50);
        // Item 2 is the third injection, the one for the lift.
        assertTrue(args("hdp_injectTouchToServer").get(2).contains("flag=" + 0x00040000));
        assertTrue(mouse().isEmpty());

        // The first finger lifts before the second: the second one's moves and end are where it is.
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 50, 500, 404);
        // No index bits means pointer index 0, id 0, lifts; the events that follow carry id 1
        // alone.
        touch(MotionEvent.ACTION_POINTER_UP, 40, 50, 500, 404);
        touchIds(MotionEvent.ACTION_MOVE, 1, 520, 424);
        touchIds(MotionEvent.ACTION_UP, 1, 520, 424);
        touches = args("hdp_injectTouchToServer");
        String end = touches.get(touches.size() - 1);
        assertTrue(touches.get(touches.size() - 2), touches.get(touches.size() - 2).contains("x=520, y=424"));
        assertTrue(end, end.contains("flag=" + 0x00040000) && end.contains("id=1") && end.contains("x=520, y=424"));

        // Three fingers; the first lifts, then the last: the last one ends, and the middle one moves on.
        touch(MotionEvent.ACTION_DOWN, 40, 50);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 50, 500, 404);
        touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 50, 500, 404, 600, 300);
        touch(MotionEvent.ACTION_POINTER_UP, 40, 50, 500, 404, 600, 300);
        // Index 1 of this two-pointer event is id 2, the finger at 600,300.
        touchIds(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 500, 404, 600, 300);
        touchIds(MotionEvent.ACTION_MOVE, 1, 510, 414);
        touches = args("hdp_injectTouchToServer");
        // The second-to-last injection is the lift of id 2; the last is id 1 moving on.
        String lifted = touches.get(touches.size() - 2);
        assertTrue(lifted, lifted.contains("{flag=" + 0x00040000 + ", x=600, y=300, id=2}"));
        assertTrue(touches.get(touches.size() - 1), touches.get(touches.size() - 1).contains("x=510, y=414, id=1}"));
        touchIds(MotionEvent.ACTION_UP, 1, 510, 414);

        // A gesture whose first finger on the view is not pointer 0, as when another finger rests elsewhere.
        touchIds(MotionEvent.ACTION_DOWN, 1, 60, 70);
        touchIds(MotionEvent.ACTION_MOVE, 1, 80, 90);
        touches = args("hdp_injectTouchToServer");
        assertTrue(touches.get(touches.size() - 1), touches.get(touches.size() - 1).contains("x=80, y=90, id=1}"));
    }

    /**
     * The margin is not set by a single idle, so this sleeps and runs the looper in a loop for up
     * to 5 s of real time before asserting.
     */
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
        // Stores two published apps before open, so the side menu's first group lists them.
        LibHDP.setAllAppList(RuntimeEnvironment.getApplication(), apps, true, false, "alice", "corp", "t", "wi");
        open("secret");
        assertEquals(2, activity.menuAdapter.getChildrenCount(0));

        // A horizontal stroke from x=10, the left edge, to 250 slides the menu open to margin 0.
        stroke(10, 200, 100, 200, 250, 200, 250, 200);
        waitForMargin(0);
        assertTrue(activity.sideMenuShown);

        mouse();
        later(300);
        tap(300, 200);
        assertTrue("taps are ignored while the menu is open", mouse().isEmpty());

        ExpandableListView list = (ExpandableListView) activity.slideLayout.getChildAt(0);
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // Child 0 of the expanded list is the group row, so child 2 is the second app, Excel, sent
        // as "1, Excel".
        tapOn(list.getChildAt(2));
        assertEquals(Arrays.asList("1, Excel"), args("hdp_startRailApp"));
        waitForMargin(activity.minLeftMargin);
        assertFalse(activity.sideMenuShown);

        mouse();
        later(300);
        // This drag starts at 300, away from the edge, so it stays mouse input.
        stroke(300, 200, 400, 200, 520, 200, 520, 200);
        assertFalse("a drag after an app was started is no menu swipe", activity.sideMenuShown);
        List<String> drag = mouse();
        assertEquals(Arrays.asList("2 300 200 0", "4 520 200 0"), Arrays.asList(drag.get(0), drag.get(drag.size() - 1)));

        later(300);
        // A vertical stroke at x=10 does not open the menu.
        stroke(10, 200, 10, 300, 10, 400);
        waitForMargin(activity.minLeftMargin);
        assertFalse(activity.sideMenuShown);
        later(300);
        tap(300, 200);
        assertEquals("a vertical stroke at the edge leaves the taps working", "2 300 200 0", mouse().get(1));

        stroke(10, 200, 250, 200, 250, 200);
        waitForMargin(0);
        // Swiping left from 250 to 40 slides the open menu back to minLeftMargin.
        stroke(250, 200, 150, 200, 40, 200);
        waitForMargin(activity.minLeftMargin);
        assertFalse(activity.sideMenuShown);
    }
}
