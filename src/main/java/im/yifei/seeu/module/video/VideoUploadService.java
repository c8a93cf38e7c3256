package im.yifei.seeu.module.video;

import android.content.Context;
import android.content.Intent;

import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.VideoUploadEvent;
import util.AppConfig;

/**
 * Uploads a recorded video as VideoUploadServiceWithProgress does, keeping the draft in the
 * "videoUpload" prefs (status 1) until the server has saved it, and AppConfig.isUploading set
 * while the transfer runs.
 */
public class VideoUploadService extends VideoUploadServiceWithProgress {
    private String thumb;

    /**
     * The intent carries thum, videoPath, description, address and eventId; its target is set here.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, VideoUploadService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The media upload in flight cannot be cancelled; "stop" only ends the uploading state.
        if (intent.getBooleanExtra("stop", false)) {
            AppConfig.isUploading = false;
            return;
        }
        thumb = intent.getStringExtra("thum");
        PrefsHelper.saveVideoUpload(this, thumb, intent.getStringExtra("videoPath"),
                intent.getStringExtra("description"), intent.getStringExtra("address"), intent.getStringExtra("eventId"));
        AppConfig.isUploading = true;
        super.onHandleIntent(intent);
    }

    /**
     * The video's position is the row state the profile adapters show: 1 uploading, 2 failed, 0
     * saved; they show a local row's thumbnail from its file path.
     */
    @Override
    protected void post(VideoUploadEvent event) {
        int process = event.getProcess();
        if (process == -1 || process == 101) {
            AppConfig.isUploading = false;
        }
        if (process == 101) {
            PrefsHelper.resetVideoStatus(this);
        }
        event.getVideo().setPosition(process == -1 ? 2 : process == 101 ? 0 : 1);
        event.getVideo().setFilePath(event.getVideo().getLocalUrl());
        super.post(event);
    }
}
