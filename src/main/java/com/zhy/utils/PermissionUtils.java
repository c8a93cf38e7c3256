/*
 * Checks camera and microphone access by actually trying to use the hardware rather than by asking
 * which permissions are granted. The camera check opens and releases the default camera and then
 * runs the recording check, so it returns true only when both succeed.
 */
package com.zhy.utils;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

public class PermissionUtils {

    /**
     * 通过尝试打开相机检测相机权限，并同时检测录音权限
     *
     * @param context
     * @return true 表示有录制权限
     */
    public static boolean hasCameraPermission(Context context) {
        boolean flag = true;
        Camera mCamera = null;
        try {
            // Any exception from opening the camera, such as the camera being busy or access being
            // denied, is taken to mean there is no permission.
            mCamera = Camera.open();
        } catch (Exception e) {
            flag = false;
        } finally {
            if (mCamera != null) {
                // The camera is released in finally, so a successful probe does not keep the
                // camera from later users.
                mCamera.release();
            }
        }
        // Short-circuit: the microphone is only probed after the camera opened.
        return flag && hasRecordPermission();
    }

    /**
     * 测试是否录音权限
     *
     * @return true 表示具有录音权限
     */
    public static boolean hasRecordPermission() {
        boolean flag = true;

        MediaRecorder mRecorder = new MediaRecorder();
        try {
            // The calls follow the order MediaRecorder requires: source, format, encoder, output
            // file, prepare, start. A throw at any step reports no permission.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/permission.mp3");
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            flag = false;
            return flag;
        } finally {
            // This runs on both paths, including after the return inside the catch.
            mRecorder.release();
        }
        return flag;
    }

    public static void noPermissionHandle(Context context) {
        Toast.makeText(context, "请确认是否打开摄像头和录音的权限", Toast.LENGTH_LONG).show();
    }
}
