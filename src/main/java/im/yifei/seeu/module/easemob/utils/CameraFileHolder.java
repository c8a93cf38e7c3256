package im.yifei.seeu.module.easemob.utils;

import java.io.File;

/**
 * The photo file of the last camera capture started from the chat, kept beyond the life of the
 * chat screen.
 */
public class CameraFileHolder {
    public static File cameraFile;
}
