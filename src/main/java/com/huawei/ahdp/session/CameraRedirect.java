package com.huawei.ahdp.session;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.huawei.ahdp.model.SessionState;

import java.io.IOException;

/**
 * Camera redirection: the device's camera preview goes to the server frame by frame. mode is 0
 * while stopped and 2 while frames are sent. The front and back camera can be switched.
 */
final class CameraRedirect implements Camera.PreviewCallback
{
    int mode = 0;
    private Camera device;
    private int cameraId = 0;

    /** Opens the camera, tells the engine its preview size and starts sending frames. */
    boolean start()
    {
        try
        {
            device = Camera.open(cameraId);
            Camera.Size size = device.getParameters().getPreviewSize();
            SessionState.getInstance().sendCamraList(size.width, size.height);
            device.setPreviewTexture(new SurfaceTexture(0));
            device.setPreviewCallback(this);
            device.startPreview();
            mode = 2;
            return true;
        }
        catch (RuntimeException | IOException e)
        {
            Log.e("CameraRedirect", "cannot open camera " + cameraId, e);
            pause();
            return false;
        }
    }

    void pause()
    {
        if (device != null)
        {
            device.setPreviewCallback(null);
            device.stopPreview();
            device.release();
            device = null;
        }
        mode = 0;
    }

    /** Restarts the redirection on the other camera. */
    void switchCamera()
    {
        if (Camera.getNumberOfCameras() > 1)
        {
            pause();
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
            start();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        SessionState.getInstance().sendCameraBuffer2Server(0, data);
    }
}
