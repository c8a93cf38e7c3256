package im.yifei.seeu.util;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

/**
 * Camera state of an outgoing video call: whether the call was started, whether capture runs and
 * which camera faces the user. The frames themselves go through the call SDK.
 */
public class CameraHelper {
    private EMVideoCallHelper callHelper;
    private SurfaceHolder surfaceHolder;
    private boolean started;
    private boolean capturing = true;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public CameraHelper(EMVideoCallHelper callHelper, SurfaceHolder surfaceHolder) {
        this.callHelper = callHelper;
        this.surfaceHolder = surfaceHolder;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void stopCapture() {
        capturing = false;
    }

    /**
     * Turns to the other camera and captures from it.
     */
    public void switchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        capturing = true;
    }
}
