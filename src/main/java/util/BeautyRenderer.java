// Stand-in for the beauty renderer of the call preview (a renderer): it keeps the running state and
// the preview size, and draws nothing.
package util;

import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

public class BeautyRenderer {
    private EMVideoCallHelper callHelper;
    private SurfaceHolder surfaceHolder;
    private int previewWidth;
    private int previewHeight;
    private boolean running;
    private boolean frontCamera = true;

    public BeautyRenderer(EMVideoCallHelper callHelper, SurfaceHolder surfaceHolder) {
        this.callHelper = callHelper;
        this.surfaceHolder = surfaceHolder;
    }

    public BeautyRenderer(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void start() {
        running = true;
    }

    public void release() {
        running = false;
        surfaceHolder = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void stopCamera() {
        running = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
