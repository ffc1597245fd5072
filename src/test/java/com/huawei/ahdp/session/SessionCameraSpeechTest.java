/*
 * Drives a session activity prepared by SessionTestBase through camera and speech events that
 * ShadowLibHDP raises. It then checks the calls the activity makes back into the library, read
 * through args. The camera test registers a back and a front camera, then starts capture, feeds
 * preview frames, switches sides and pauses. The speech test reveals the speech button, feeds
 * recognizer outcomes and checks the half-second delay before the button image resets.
 */
package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.ahdp.stubs.ShadowLibHDP;
import com.huawei.ctworkspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionCameraSpeechTest extends SessionTestBase
{
    /**
     * Fetches the Camera the activity's camera object currently holds; a side switch replaces it,
     * so the test fetches it again after switching.
     */
    private Camera device()
    {
        return ReflectionHelpers.getField(activity.camera, "device");
    }

    @Test
    public void engineStartsAndPausesTheCamera() throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 faces back and id 1 faces front, so a switch is expected to open id 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        open("secret");

        // Engine events are posted, so the main looper is idled before the camera is read.
        ShadowLibHDP.raise("onStartCamera", 0);
        ShadowLooper.idleMainLooper();
        Camera camera = device();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera list reports a single entry carrying the preview size the opened camera
        // chose.
        assertEquals(Arrays.asList("1, " + size.width + ", " + size.height), args("hdp_sendCameraList"));
        shadowOf(camera).invokePreviewCallback(new byte[] {1, 2, 3});
        shadowOf(camera).invokePreviewCallback(new byte[] {4, 5});
        // Each preview frame is forwarded whole and in order.
        assertEquals(Arrays.asList("1, 0, [1, 2, 3]", "1, 0, [4, 5]"), args("hdp_sendCamerBuffer2Server"));
        assertEquals(View.VISIBLE, activity.camSwitch.getVisibility());
        assertTrue(activity.camSwitchShown);

        tapOn(activity.camSwitch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The switch releases the back camera before opening the front one.
        assertTrue(shadowOf(camera).isReleased());

        Camera front1 = device();
        ShadowLibHDP.raise("onPauseCamera", 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(front1).isReleased());
        assertEquals(View.GONE, activity.camSwitch.getVisibility());
        shadowOf(front1).invokePreviewCallback(new byte[] {6});
        // A frame from the released camera after the pause is not forwarded, so the count stays at
        // the two earlier frames.
        assertEquals(2, args("hdp_sendCamerBuffer2Server").size());
    }

    private void touchSpeech(int action)
    {
        // Touches are aimed at the middle of the speech button inside the extend key bar.
        float[] at = middle((View) ReflectionHelpers.getField(activity.extendKeyBar, "speechButton"));
        touchAt(action, at[0], at[1]);
    }

    @Test
    public void speechCapabilityShowsTheButtonAndSendsTheText() throws Exception
    {
        open("secret");
        View speech = ReflectionHelpers.getField(activity.extendKeyBar, "speechButton");
        assertEquals(View.GONE, speech.getVisibility());
        // The button starts hidden and appears once the engine reports speech capability.
        ShadowLibHDP.raise("onServerSpeechCapbility", 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, speech.getVisibility());
        // menuItem(1) brings up the extend key bar that holds the speech button.
        menuItem(1);

        touchSpeech(MotionEvent.ACTION_DOWN);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        // A no-match error sends nothing to the session.
        shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(args("hdp_makeSpeechAction").isEmpty());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello")));
        shadow.triggerOnResults(results);
        touchSpeech(MotionEvent.ACTION_UP);
        // The recognized text goes as its UTF-8 bytes, "hello" being 104 101 108 108 111, followed
        // by the byte count 5.
        assertEquals(Arrays.asList("1, [104, 101, 108, 108, 111], 5, 1, 0"), args("hdp_makeSpeechAction"));
        assertEquals("the release returns at once; the take ends half a second later", R.drawable.microphone_highlight,
                shadowOf(((ImageView) speech).getDrawable()).getCreatedFromResId());
        // Half a second after release, the button image returns to the plain microphone.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.microphone, shadowOf(((ImageView) speech).getDrawable()).getCreatedFromResId());

        // Down, up, down with no time passing: the pending reset from the first take must not
        // clear the highlight of the second press.
        touchSpeech(MotionEvent.ACTION_DOWN);
        touchSpeech(MotionEvent.ACTION_UP);
        touchSpeech(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals("a press within half a second keeps its own take", R.drawable.microphone_highlight,
                shadowOf(((ImageView) speech).getDrawable()).getCreatedFromResId());
    }
}
