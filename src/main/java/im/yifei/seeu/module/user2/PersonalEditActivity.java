/*
 * Runs the screen where the signed-in user edits their own profile: a two-column grid built from
 * the cached user in AppConfig.currentUser, with avatar cropping, photo uploads and adding,
 * playing or deleting short videos. Results from the photo picker, the cropper, the recorder and
 * the video editor all return through onActivityResult, which dispatches on the request code to
 * the upload or refresh methods. Photo uploads share the pendingUploads counter, and the last one
 * to finish closes the loading view and reloads the user. After a server reload the cached user is
 * replaced, and either the adapter is rebuilt (setupAdapter) or only the header row is redrawn
 * (refreshUserInfo). The EventBus subscription, held from onCreate to onDestroy, lets video upload
 * events update the local video row, and setResult(RESULT_OK) marks the profile as changed for the
 * caller.
 */
package im.yifei.seeu.module.user2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupaisample.utils.AppGlobalSetting;
import com.recorder.check.RecordCheck;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.VideoEntry;
import util.AppConfig;
import util.ImageUtils;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.user2.adapter.UserEditAdapter;
import im.yifei.seeu.module.user2.header.ProfileHeaderBinder;
import im.yifei.seeu.module.user2.OnItemClickListener;
import im.yifei.seeu.module.user2.photo.UserPosition;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.VideoEditor;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoPlaceholder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only when a cached user exists in onCreate; every method that casts its adapter to
     * UserEditAdapter relies on that branch having run.
     */
    private RecyclerView recyclerView;

    /**
     * The cast means the context must be an Activity; the caller receives this screen's result
     * under request code 12.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalEditActivity.class);
        ((Activity) context).startActivityForResult(intent, 12);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");

                        // An empty selection does nothing; with request code 10 every selected
                        // path is uploaded as a photo.
                        if (paths.size() != 0) {
                            uploadPhotos(paths);
                        }
                    }
                    break;
                }
                case 11: {
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (paths.size() != 0) {
                            // Only the first selected image is cropped and used as the avatar; the
                            // cropper's result comes back under Crop.REQUEST_CROP.
                            cropImage(paths.get(0));
                        }
                    }
                    break;
                }
                case 12: {
                    setupAdapter();
                    break;
                }
                case 13: {
                    refreshUser();
                    break;
                }
                case Crop.REQUEST_CROP:
                    try {
                        // Reads the file that cropImage wrote to the cache directory as "cropped".
                        uploadAvatar();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 10001:
                    // The recorder is opened with request code 10001 in openQupaiRecorder, and its
                    // result goes straight to the editor.
                    VideoEditor.launch(this, data);
                    break;
                case 10003:
                    // Code 10003 carries the video path, thumbnail, description and address that
                    // uploadVideo hands to the upload service.
                    uploadVideo(data.getStringExtra("videoPath"), data.getStringExtra("thum"),
                            data.getStringExtra("description"), data.getStringExtra("address"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the positive button deletes; both buttons close the dialog.
     */
    private void showDeleteDialog(final int position, final Video video) {
        View view = View.inflate(this, R.layout.dialog_delete_photo, null);
        ((TextView) view.findViewById(R.id.message)).setText("你确定要删除该拍拍？");
        final Dialog dialog = new Dialog(this, R.style.mydialog);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideo(position, video);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The video's own position value picks the path: any value other than 0 and 3 is a local row
     * removed without a server call (value 1 also tells the upload service to stop), while 0 and 3
     * delete the server copy by name first.
     */
    private void deleteVideo(final int position, final Video video) {
        showLoading();
        if (video.getPosition() != 0 && video.getPosition() != 3) {
            if (video.getPosition() == 1) {
                Intent intent = new Intent(this, VideoUploadService.class);
                intent.putExtra("stop", true);
                startService(intent);
            }
            ((UserEditAdapter) recyclerView.getAdapter()).removeItem(position);
            // Clearing the stored status means the add button's status check in onItemClick no
            // longer sees a pending video.
            PrefsHelper.resetVideoStatus(this);
            dismissLoading();
        } else
            CloudApi.deleteShortVideo(video.get("name"), new ApiCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    ToastUtils.showShort("删除成功");
                    if (((UserEditAdapter) recyclerView.getAdapter()).mLocalVideo != null) {
                        // With a local video row present, server videos start one row later. For
                        // example, adapter position 5 maps to list index 1 with a local row and to
                        // index 2 without one.
                        AppConfig.currentUser.getList("shortVideoList").remove(position - 4);
                    } else
                        AppConfig.currentUser.getList("shortVideoList").remove(position - 3);
                    ((UserEditAdapter) recyclerView.getAdapter()).removeItem(position);
                    // Tells the caller that the profile changed.
                    setResult(Activity.RESULT_OK);
                    dismissLoading();
                }

                @Override
                public void onError(AVException e) {
                    ToastUtils.showError(e);
                    dismissLoading();
                }
            });
    }

    /**
     * Number of photos in flight. It is raised by the whole batch size before any upload starts,
     * so it cannot reach zero until every path has reported through finishPhotoUpload.
     */
    int pendingUploads = 0;

    private void uploadPhotos(ArrayList<String> paths) {
        pendingUploads += paths.size();

        showLoadingWithMessage("正在上传");

        // Subtracting the index gives each photo in the batch a distinct, decreasing addTime: with
        // millis 1000 the first three get 1000, 999 and 998.
        long millis = new Date().getTime();

        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            if (file.exists()) {
                // The compressed copy, not the picked file, is what gets uploaded.
                String path = ImageUtils.compressImage(paths.get(i));

                Photo photo = new Photo();

                photo.uploadFlag = true;
                photo.localImagePath = path;
                photo.uploadStatus = Photo.STATUS_NOT_UPLOAD;
                photo.addTime = millis - i;

                uploadPhoto(photo);
            } else {
                // A missing file still counts as finished, so the counter can reach zero.
                finishPhotoUpload();
            }
        }
    }

    /**
     * Each path reaches this exactly once, whether its upload succeeds, fails at either save step
     * or throws.
     */
    private void finishPhotoUpload() {
        --pendingUploads;
        if (pendingUploads == 0) {
            dismissLoading();
            refreshUserInfo();
        }
    }

    /**
     * The service does the actual upload; progress comes back as VideoEntry events handled in
     * onEventMainThread.
     */
    private void uploadVideo(String path, String thum, String description, String address) {
        showToast("开始上传拍拍...");
        Intent intent = new Intent(this, VideoUploadService.class);
        intent.putExtra("thum", thum);
        intent.putExtra("videoPath", path);
        intent.putExtra("description", description);
        intent.putExtra("address", address);
        VideoUploadService.start(this, intent);
    }

    private void uploadPhoto(final Photo photo) {
        // The long and the int are added numerically before ".jpg" is appended: time 1000 plus
        // random 42 gives "1042.jpg".
        final String fileName = new Date().getTime() + ((int) (Math.random() * 100)) + ".jpg";
        try {
            // Throws IOException when the local file cannot be read; the catch below still counts
            // the photo as finished.
            final AVFile avFile = AVFile.withAbsoluteLocalPath(fileName, photo.localImagePath);
            final AVObject photoObject = new AVObject("Photos");
            // Two steps: the file is saved first, then a Photos record linking the user, the file
            // and addTime.
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        photo.uploadFlag = false;
                        photo.initPhoto(avFile);
                        photoObject.put("user", AVUser.getCurrentUser());
                        photoObject.put("image", avFile);
                        photoObject.put("addTime", photo.addTime);
                        photoObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // A saved file counts down once its record is saved too, so
                                // that the reload finds it. The loading view closes and the user is
                                // reloaded when the last photo finishes.
                                finishPhotoUpload();
                                if (e != null) {
                                    ToastUtils.showError(e);
                                    // When the record fails to save, the uploaded file is deleted
                                    // so no file stays without a record.
                                    avFile.deleteInBackground();
                                } else {
                                    photo.objectId = photoObject.getObjectId();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showError(e);
                        finishPhotoUpload();
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {

                }
            });
        } catch (IOException e) {
            // The error is shown and logged, and the photo is still counted down.
            ToastUtils.showLong(this, e.getMessage());
            com.apkfuns.logutils.a_2.a("upload", e.toString());
            finishPhotoUpload();
        }
    }

    /**
     * Crops to a square into the fixed cache file "cropped", replacing any earlier crop.
     */
    private void cropImage(String source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(Uri.fromFile(new File(source)), destination).asSquare().start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        // Registration happens before the null check, so the unregister in onDestroy is always
        // matched even when the screen closes at once.
        EventBus.getDefault().register(this);

        // With no cached user there is nothing to edit, so the screen closes.
        if (AppConfig.currentUser == null) {
            finish();
        } else {

            new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
            ImageView edit = (ImageView) findViewById(R.id.edit);
            // The header's edit icon becomes the save icon; onClick finishes the screen when it is
            // tapped.
            edit.setImageDrawable(getResources().getDrawable(R.drawable.iv_date_save_bj));
            edit.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.rv);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            final UserEditAdapter adapter = new UserEditAdapter(this, AppConfig.currentUser);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (view.getId()) {
                        case R.id.add:
                            // While a video upload is running, adding another is refused.
                            if (AppConfig.isUploading) {
                                showToast("有视频正在上传，请稍等");
                            } else {
                                // Status 0 records straight away, 1 is cleared and then records,
                                // and 2 means an earlier edit failed, so a dialog offers to
                                // re-edit it or discard it and record; any other value does
                                // nothing.
                                switch (PrefsHelper.getVideoStatus(PersonalEditActivity.this)) {
                                    case 0:
                                        break;
                                    case 1:
                                        PrefsHelper.resetVideoStatus(PersonalEditActivity.this);
                                        break;
                                    case 2:
                                        new AlertDialog.Builder(PersonalEditActivity.this)
                                                .setTitle("发现之前一个视频编辑异常")
                                                .setPositiveButton("重新编辑", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        Bundle bundle = new Bundle();
                                                        HashMap<String, String> map =
                                                                PrefsHelper.getVideoUploadInfo(PersonalEditActivity.this);
                                                        // Thumbnails are stored as one string joined by '$',
                                                        // and split takes a regex, so the '$' is escaped:
                                                        // "a.jpg$b.jpg" gives ["a.jpg", "b.jpg"].
                                                        bundle.putStringArray("thumbnail", map.get("thum").split("\\$"));
                                                        bundle.putString("path", map.get("videoPath"));
                                                        // The saved path and thumbnails are packed into an
                                                        // intent and passed to VideoEditor.launch, the same
                                                        // call onActivityResult makes with the recorder's
                                                        // result.
                                                        intent.putExtra("qupai.edit.result", bundle);
                                                        VideoEditor.launch(PersonalEditActivity.this, intent);
                                                    }
                                                })
                                                .setNegativeButton("无视", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        PrefsHelper.resetVideoStatus(PersonalEditActivity.this);
                                                        openQupaiRecorder();
                                                    }
                                                })
                                                .show();
                                        return;
                                    default:
                                        return;
                                }
                                openQupaiRecorder();
                            }
                            break;
                        case R.id.iv_thum:
                            // Video rows start at adapter position 3, so position - 3 indexes the
                            // adapter's video list.
                            PlayVideoActivity.start(PersonalEditActivity.this,
                                    adapter.mVideos.get(position - 3));
                            break;
                        case R.id.iv_delete:
                            // This handler reads the adapter's own video list, as does the one
                            // in setupAdapter.
                            Video video = adapter.mVideos.get(position - 3);
                            showDeleteDialog(position, video);
                            break;
                    }
                }
            });

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Opens the recorder only when the service is available and the device passes RecordCheck; the
     * result returns under request code 10001.
     */
    private void openQupaiRecorder() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
        if (qupaiService == null) {
            ToastUtils.showShort("插件没有初始化，无法获取 QupaiService");
            return;
        }

        if (!RecordCheck.isReady(this)) {
            RecordCheck.handleNotReady(this);
            return;
        }
        AppGlobalSetting appGlobalSetting = new AppGlobalSetting(SeeUApplication.getInstance());
        qupaiService.showRecordPage(this, 10001,
                appGlobalSetting.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true), new
                        FailureCallback() {
                            @Override
                            public void onFailure(int i, String s) {
                                ToastUtils.showShort("onFailure:" + s + "CODE" + i);
                            }
                        }
        );

        appGlobalSetting.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",
                false);
    }

    private void uploadAvatar() throws IOException {
        // This throws IOException when the cropped file cannot be read, and onActivityResult
        // catches it, so the loading view is shown only after it.
        AVFile avFile = AVFile.withFile("avatar.jpg", new File(getCacheDir(), "cropped"));
        showLoadingWithMessage("正在上传");
        // The new avatar file is set on the current user object, which is then saved.
        User.getCurrentUser().put("avatar", avFile);

        User.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    refreshUserInfo();
                    // Other subscribers receive the "avatar" string so they can redraw the avatar.
                    EventBus.getDefault().post(new StringHolder("avatar"));
                    ToastUtils.showShort("修改成功");

                } else {
                    ToastUtils.showError(e);
                }
                // The loading view closes on both success and failure.
                dismissLoading();
            }
        });
    }

    /**
     * Rebuilds the header and a fresh adapter from the cached user, with the same click handling
     * as onCreate. It runs when a result arrives under code 12, after refreshUser and on
     * VideoPlaceholder events.
     */
    public void setupAdapter() {
        new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
        final UserEditAdapter adapter = new UserEditAdapter(this, AppConfig.currentUser);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.add:
                        if (AppConfig.isUploading) {
                            showToast("有视频正在上传，请稍等");
                        } else {
                            switch (PrefsHelper.getVideoStatus(PersonalEditActivity.this)) {
                                case 0:
                                    break;
                                case 1:
                                    PrefsHelper.resetVideoStatus(PersonalEditActivity.this);
                                    break;
                                case 2:
                                    new AlertDialog.Builder(PersonalEditActivity.this)
                                            .setTitle("发现之前一个视频编辑异常")
                                            .setPositiveButton("重新编辑", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    HashMap<String, String> map =
                                                            PrefsHelper.getVideoUploadInfo(PersonalEditActivity.this);
                                                    bundle.putStringArray("thumbnail", map.get("thum").split("\\$"));
                                                    bundle.putString("path", map.get("videoPath"));
                                                    intent.putExtra("qupai.edit.result", bundle);
                                                    VideoEditor.launch(PersonalEditActivity.this, intent);
                                                }
                                            })
                                            .setNegativeButton("无视", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    PrefsHelper.resetVideoStatus(PersonalEditActivity.this);
                                                    openQupaiRecorder();
                                                }
                                            })
                                            .show();
                                    return;
                                default:
                                    return;
                            }
                            openQupaiRecorder();
                        }
                        break;
                    case R.id.iv_thum:
                        PlayVideoActivity.start(PersonalEditActivity.this,
                                adapter.mVideos.get(position - 3));
                        break;
                    case R.id.iv_delete:
                        // Video rows start at adapter position 3, so position - 3 indexes the
                        // adapter's own video list.
                        Video video = adapter.mVideos.get(position - 3);
                        showDeleteDialog(position, video);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Any rebuild counts as a profile change for the caller.
        setResult(Activity.RESULT_OK);

    }

    /**
     * Reloads the user from the server, caches it and rebuilds the whole list; on error the old
     * data stays.
     */
    public void refreshUser() {
        CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                AppConfig.currentUser = user;
                setResult(Activity.RESULT_OK);
                setupAdapter();
            }

            @Override
            public void onError(AVException e) {
            }
        });
    }

    /**
     * A lighter reload than refreshUser: it rebinds the header, hands the new user to the existing
     * adapter and redraws only row 0.
     */
    public void refreshUserInfo() {
        CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                AppConfig.currentUser = user;
                setResult(Activity.RESULT_OK);
                new ProfileHeaderBinder(getRootView(), AppConfig.currentUser);
                ((UserEditAdapter) recyclerView.getAdapter()).setUser(AppConfig.currentUser);
                recyclerView.getAdapter().notifyItemChanged(0);
            }

            @Override
            public void onError(AVException e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Values -1, 0 and 101 update the local video row. Value 101 also marks the result OK and
     * refreshes the cached user without rebuilding the list.
     */
    public void onEventMainThread(VideoEntry entry) {
        int position = entry.getPosition();
        // Any position value other than -1, 0 and 101 leaves the screen untouched.
        if (position == -1)
            ((UserEditAdapter) recyclerView.getAdapter()).setLocalVideo(entry.getVideo());
        if (position == 0)
            ((UserEditAdapter) recyclerView.getAdapter()).setLocalVideo(entry.getVideo());
        if (position == 101) {
            setResult(Activity.RESULT_OK);
            ((UserEditAdapter) recyclerView.getAdapter()).setLocalVideo(entry.getVideo());
            CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    AppConfig.currentUser = user;
                }

                @Override
                public void onError(AVException e) {
                }
            });
        }
    }

    /**
     * A placeholder event rebuilds the whole adapter from the cached user.
     */
    public void onEventMainThread(VideoPlaceholder placeholder) {
        setupAdapter();
    }

    public void onEventMainThread(UserPosition position) {
        // Only value 1 is handled, and it redraws adapter row 1.
        switch (position.getPosition()) {
            case 1:
                recyclerView.getAdapter().notifyItemChanged(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The edit button, now showing the save icon, simply closes the screen; the changes
            // were already saved as they were made.
            case R.id.edit:
                finish();
                break;
        }
    }
}
