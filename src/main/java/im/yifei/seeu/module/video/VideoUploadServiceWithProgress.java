/*
 * Background IntentService that uploads a recorded video and its thumbnail, then reports progress
 * over EventBus. Each intent supplies the paths, description, address and event id. onHandleIntent
 * resets the shared Video and event, then uploadVideo runs. uploadVideo saves the thumbnail to
 * AVOS cloud storage, blocking until done, then starts an asynchronous upload of the video file
 * through the Alibaba media service. When that upload completes, it asks the cloud API to save the
 * video record. Every stage posts the same event object with its process field updated, so
 * listeners read both process and video from it.
 */
package im.yifei.seeu.module.video;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.utils.FileUtils;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.bean.VideoUploadEvent;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.utils.NotificationsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 上传拍拍视频，自带上传进度
 */
public class VideoUploadServiceWithProgress extends IntentService {

    /**
     * Last computed upload percentage, written from the upload callback.
     */
    private int percent;
    private String thum;
    private String videoPath;
    private String description;//描述
    private String address;//发送地址
    private String eventId;
    private Video video = new Video();
    /**
     * Each upload posts its own event object again and again. Its process holds 0 to 100 while uploading, -1
     * on failure and 101 once the server has saved the video.
     */
    private VideoUploadEvent videoUploadEvent = new VideoUploadEvent(0);

    public VideoUploadServiceWithProgress() {
        super("seeu2");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so each upload starts
     * with a fresh Video and event.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        thum = intent.getStringExtra("thum");
        videoPath = intent.getStringExtra("videoPath");
        description = intent.getStringExtra("description");
        address = intent.getStringExtra("address");
        eventId = intent.getStringExtra("eventId");

        video = new Video();
        videoUploadEvent = new VideoUploadEvent(0);
        video.setHasUp(false);
        video.setFileUrl(videoPath);
        video.setLocalUrl(thum);
        videoUploadEvent.setVideo(video);

        uploadVideo(videoPath, thum, description, address);

    }

    private void uploadVideo(String videoPath, String thum, String description, String address) {
        // Copied into finals so callbacks that arrive later keep this run's objects even after the
        // next intent replaces the fields.
        final String eventId = this.eventId;
        final Video video = this.video;
        final VideoUploadEvent videoUploadEvent = this.videoUploadEvent;
        try {
            // The same millisecond stamp names the thumbnail file, serves as the media upload
            // alias and is sent to saveShortVideo, which ties the three together.
            String videoName = System.currentTimeMillis() + "";
            final AVFile file = AVFile.withAbsoluteLocalPath(videoName + ".jpg", thum);
            // Blocks on the worker thread; an AVException here skips the video upload and reaches
            // the catch below.
            file.save();
            final String thumObectId = file.getObjectId();

            UploadListener uploadlistener = new UploadListener() {
                @Override
                public void onUploading(UploadTask task) {
                    LogUtils.e("---上传中---已上传大小：" + task.getCurrent() + " 总文件大小：" + task.getTotal());

                    // For example, 2,500,000 bytes sent of 10,000,000 gives 0.25 * 100 = 25.
                    percent = (int) (task.getCurrent() * 1.0 / task.getTotal() * 100);
                    videoUploadEvent.setProcess(percent);
                    post(videoUploadEvent);
                }

                @Override
                public void onUploadFailed(UploadTask task, FailReason error) {
                    // The failure shows a notification and posts -1, so listeners stop waiting for
                    // completion.
                    NotificationsUtil.newShow("上传失败");
                    videoUploadEvent.setProcess(-1);
                    post(videoUploadEvent);
                }

                @Override
                public void onUploadComplete(UploadTask task) {
                    // The server record is created only after the media upload finishes, and it
                    // references the thumbnail by its object id.
                    CloudApi3.saveShortVideo(videoName, thumObectId, description, address, eventId, new ApiCallback<HashMap>() {
                        @Override
                        public void onSuccess(HashMap videoMaps) {
                            videoUploadEvent.setProcess(101);
                            // The server fields are copied first, and the local paths and hasUp
                            // are set after, so they win over any same-named keys in the map.
                            AVUtils.copyPropertiesFromMapToAVObject(videoMaps, video);
                            video.setLocalUrl(thum);
                            video.setFileUrl(videoPath);
                            video.setHasUp(true);
                            videoUploadEvent.setVideo(video);
                            //判断完成后 可以指定一个新的录制路径了
                            Contant.VIDEOPATH = FileUtils.newOutgoingFilePath();
                            // The thumbnail path is the new video path with ".jpg" appended.
                            Contant.THUMBPATH = Contant.VIDEOPATH + ".jpg";
                            NotificationsUtil.newShow("上传成功");
                            post(videoUploadEvent);
                        }

                        @Override
                        public void onError(AVException e) {
                            NotificationsUtil.newShow("上传失败");
                            videoUploadEvent.setProcess(-1);
                            post(videoUploadEvent);
                        }
                    });
                }

                // Cancellation posts nothing, so listeners keep the last progress value they saw.
                @Override
                public void onUploadCancelled(UploadTask task) {

                }
            };

            // 创建上传文件所在的目录
            UploadOptions options = new UploadOptions.Builder()
                    .dir(AVUser.getCurrentUser().getObjectId())
                    .aliases(videoName)
                    .build();

            // 开始上传视频文件
            MediaService mediaSrv = AlibabaSDK.getService(MediaService.class);
            // Returns at once; results arrive through the listener. The target directory is the
            // current user's object id.
            mediaSrv.upload(new File(videoPath), Contant.NAMESPACE, options, uploadlistener);
        } catch (IOException | AVException e) {
            // Covers a failed thumbnail save or a thrown exception while starting the upload, and
            // reports it as -1.
            e.printStackTrace();
            videoUploadEvent.setProcess(-1);
            post(videoUploadEvent);
        }
    }

    /**
     * Every status update passes through here to the default EventBus.
     */
    protected void post(VideoUploadEvent event) {
        EventBus.getDefault().post(event);
    }
}
