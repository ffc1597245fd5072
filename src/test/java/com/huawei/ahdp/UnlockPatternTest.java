/*
 * Robolectric tests of the unlock pattern screen as reached from a connection's edit form. They
 * cover creating a pattern, changing it after wrong tries, clearing it, the password fallback, the
 * exit icon and a screen turn. openPattern builds the screen from the intent the launcher started
 * for a result, and draw feeds it touch events at cell centres. finish hands the result back so
 * the launcher writes the pattern columns of row 0. Each test starts with setUpConnection, and all
 * but the first and last then call createPattern.
 */
package com.huawei.ahdp;

import static com.huawei.ahdp.MainActivityTest.add;
import static com.huawei.ahdp.MainActivityTest.clickRowButton;
import static com.huawei.ahdp.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.ahdp.patternlock.LockPatternActivity;
import com.huawei.ahdp.patternlock.LockPatternView;
import com.huawei.ctworkspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternTest
{
    /**
     * Cells are numbered row * 3 + column. FIVE runs along the top row and down the right column;
     * OTHER runs along the bottom row and up the right column. Both pass the four-dot minimum and
     * differ from each other.
     */
    private static final int[] FIVE = {0, 1, 2, 5, 8};
    private static final int[] OTHER = {6, 7, 8, 5, 2};

    /**
     * The controller is kept so the turn test can recreate the launcher.
     */
    private ActivityController<MainActivity> launcherController;
    private MainActivity launcher;

    /** Opens the pattern screen from the connection form; modifyOrClear picks 0 modify or 1 clear when it asks. */
    private LockPatternActivity openPattern(int modifyOrClear)
    {
        clickRowButton(launcher, 0, R.id.btnEdit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // A negative value skips the choice dialog, which the tests expect only once the
        // connection has a pattern.
        if (modifyOrClear >= 0)
        {
            AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            shadowOf(choice).clickOnItem(modifyOrClear);
        }
        // Robolectric records the start instead of running it, so the screen is built here from
        // that intent and what the launcher put in it.
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        LockPatternActivity activity = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the pattern screen's result back to the launcher, as Android does when it ends. */
    private void finish(LockPatternActivity activity)
    {
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // Giving back the started intent lets Robolectric match it to the request, so the
        // launcher's onActivityResult runs with the right request code.
        shadowOf(launcher).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void touch(View view, int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void draw(LockPatternActivity activity, int... cells)
    {
        drawPart(activity, cells);
        // For cell centres, size = width / 3. Cell 5 is column 2, row 1, so a 300-pixel view is
        // touched at (250, 150).
        float size = view(activity).getWidth() / 3f;
        int last = cells[cells.length - 1];
        // The ACTION_UP on the last cell ends the drawing, which the screen then checks.
        touch(view(activity), MotionEvent.ACTION_UP, (last % 3 + 0.5f) * size, (last / 3 + 0.5f) * size);
        idle();
    }

    private static void drawPart(LockPatternActivity activity, int... cells)
    {
        float size = view(activity).getWidth() / 3f;
        for (int i = 0; i < cells.length; i++)
        {
            // The first cell gets ACTION_DOWN and the rest ACTION_MOVE. No ACTION_UP is sent, so
            // the pattern stays unfinished.
            touch(view(activity), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * size, (cells[i] / 3 + 0.5f) * size);
        }
    }

    private static LockPatternView view(LockPatternActivity activity)
    {
        return (LockPatternView) activity.findViewById(R.id.alp_lpa_lockPattern);
    }

    private static String hint(LockPatternActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.alp_lpa_text_info)).getText().toString();
    }

    private String storedPattern()
    {
        // Null means the row has no pattern.
        return launcher.readRow(0).getAsString("pattern");
    }

    private void createPattern(int... cells)
    {
        LockPatternActivity activity = openPattern(-1);
        draw(activity, cells);
        // The same cells are drawn twice, once to set the pattern and once to confirm it.
        draw(activity, cells);
        finish(activity);
    }

    private void setUpConnection()
    {
        launcherController = Robolectric.buildActivity(MainActivity.class).setup();
        launcher = launcherController.get();
        // "secret" is the password that the fallback test types as the right one.
        add(launcher, "office", "10.0.0.5", "alice", "secret", "");
    }

    private static void typePassword(String password)
    {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        View ok = dialog.findViewById(R.id.confirm);
        // The confirm view is driven by raw touches, down then up, rather than by a click.
        touch(ok, MotionEvent.ACTION_DOWN, 1, 1);
        touch(ok, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    @Test
    public void createNeedsFourDotsAndTheSamePatternTwice()
    {
        setUpConnection();
        // With no stored key the screen makes one and keeps it, so both drawings are compared under it.
        SharedPreferences keys = launcher.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
        keys.edit().remove("ID_KIMI_STRING").commit();
        LockPatternActivity activity = openPattern(-1);
        assertEquals(activity.getString(R.string.alp_msg_draw_an_unlock_pattern), hint(activity));
        // Three cells are too few, and the screen stays at the first drawing.
        draw(activity, 0, 1, 2);
        assertEquals(activity.getString(R.string.alp_msg_connect_4dots), hint(activity));
        draw(activity, FIVE);
        assertEquals(activity.getString(R.string.alp_msg_redraw_pattern_to_confirm), hint(activity));
        draw(activity, OTHER);
        assertEquals(activity.getString(R.string.alp_msg_redraw_pattern_error), hint(activity));
        // After a mismatch the screen starts over, so FIVE must be drawn twice more.
        draw(activity, FIVE);
        draw(activity, FIVE);
        assertEquals(activity.getString(R.string.alp_pattern_success), ShadowToast.getTextOfLatestToast());
        finish(activity);
        assertNotNull(storedPattern());
        assertEquals("1", launcher.readRow(0).getAsString("rememberpattern"));
        assertEquals(16, keys.getString("ID_KIMI_STRING", "").length());
    }

    @Test
    public void modifyCountsWrongPatternsThenReplacesIt()
    {
        setUpConnection();
        createPattern(FIVE);
        String old = storedPattern();
        LockPatternActivity activity = openPattern(0);
        // Each wrong drawing lowers the count of tries shown in the hint.
        draw(activity, OTHER);
        assertEquals(activity.getString(R.string.alp_pattern_allow_twice), hint(activity));
        draw(activity, OTHER);
        assertEquals(activity.getString(R.string.alp_pattern_allow_once), hint(activity));
        // The third wrong try opens the password dialog instead of showing a hint.
        draw(activity, OTHER);
        assertEquals(activity.getString(R.string.alp_msg_enter_password_three_times),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestDialog().dismiss();
        // Once that dialog is dismissed, the count starts over at the first hint.
        draw(activity, OTHER);
        assertEquals(activity.getString(R.string.alp_pattern_allow_twice), hint(activity));

        // The right old pattern moves the screen on to drawing a new one, which is then set and
        // confirmed.
        draw(activity, FIVE);
        assertEquals(activity.getString(R.string.alp_msg_draw_an_unlock_pattern), hint(activity));
        draw(activity, OTHER);
        draw(activity, OTHER);
        finish(activity);
        assertNotEquals(old, storedPattern());
        assertNotNull(storedPattern());
    }

    @Test
    public void clearWithTheRightPattern()
    {
        setUpConnection();
        createPattern(FIVE);
        LockPatternActivity activity = openPattern(1);
        // In clear mode one correct drawing is enough, and no confirmation step follows.
        draw(activity, FIVE);
        assertEquals(activity.getString(R.string.alp_msg_pattern_clear), ShadowToast.getTextOfLatestToast());
        finish(activity);
        assertNull(storedPattern());
        assertEquals("0", launcher.readRow(0).getAsString("rememberpattern"));
    }

    @Test
    public void passwordFallbackAndExit()
    {
        setUpConnection();
        createPattern(FIVE);
        LockPatternActivity activity = openPattern(1);
        View link = activity.findViewById(R.id.user_enter_password);
        assertEquals(View.VISIBLE, link.getVisibility());
        // A touch up alone on the link opens the password dialog.
        touch(link, MotionEvent.ACTION_UP, 1, 1);
        typePassword("wrong");
        assertEquals(activity.getString(R.string.alp_password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        View cancel = ShadowAlertDialog.getLatestDialog().findViewById(R.id.cancel);
        touch(cancel, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        touch(link, MotionEvent.ACTION_UP, 1, 1);
        // In clear mode the account password clears the pattern, as a correct drawing would.
        typePassword("secret");
        finish(activity);
        assertNull(storedPattern());

        // A new pattern is created so that modify mode can be tested along the password path.
        createPattern(FIVE);
        String stored = storedPattern();
        activity = openPattern(0);
        touch(activity.findViewById(R.id.user_enter_password), MotionEvent.ACTION_UP, 1, 1);
        typePassword("secret");
        // In modify mode the right password skips the old pattern and asks for the new one.
        assertEquals(activity.getString(R.string.alp_msg_draw_an_unlock_pattern), hint(activity));

        View exit = activity.findViewById(R.id.user_menu_exit);
        touch(exit, MotionEvent.ACTION_DOWN, 1, 1);
        // finish is not called for the exit, so the launcher gets no result and row 0 keeps the
        // pattern made above.
        touch(exit, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(stored, storedPattern());
    }

    @Test
    public void turningTheScreenKeepsAHalfDrawnPatternAndItsConnection()
    {
        setUpConnection();
        LockPatternActivity activity = openPattern(-1);
        drawPart(activity, 0, 4);
        // The change is handed to the running activity rather than recreating it, so the two drawn
        // cells must survive in the same view.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(2, view(activity).getPattern().size());

        // The turn makes the launcher behind anew; the confirmed pattern still reaches its connection.
        launcher = launcherController.recreate().get();
        draw(activity, FIVE);
        draw(activity, FIVE);
        // The result goes to the recreated launcher, since launcher now refers to it.
        finish(activity);
        assertNotNull(storedPattern());
    }
}
