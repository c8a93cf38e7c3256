package im.yifei.seeu.bean;

/**
 * Upload progress of a recorded video: 0 to 100 while uploading, -1 on failure, 101 once saved.
 * It is a VideoEntry whose position is the progress, so VideoEntry subscribers receive it too.
 */
public class VideoUploadEvent extends VideoEntry {

    public VideoUploadEvent(int process) {
        super(process);
    }

    public int getProcess() {
        return getPosition();
    }

    public void setProcess(int process) {
        setPosition(process);
    }
}
