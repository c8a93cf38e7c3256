/*
 * Shows a user's videos in a three-column grid and loads more as the list is scrolled; in edit
 * mode, a video can be deleted after a confirmation dialog. videos ends with the addVideo
 * placeholder: each page load removes the last element, appends the new videos and puts the
 * placeholder back. Each load first refreshes the owner from the server and then requests the
 * current page. idle and hasMore keep load-more to one request at a time and stop it after a short
 * page. Deleting a video or receiving a VideoPlaceholder event removes items through the adapter.
 */
package im.yifei.seeu.module.user2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.d;
import cn.bingoogolapple.androidcommon.adapter.f;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.user2.adapter.VideoAdapter;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoPlaceholder;
import util.ToastUtils;
import im.yifei.seeu.widget.LoadRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoActivity extends BaseActivity implements d, f, LoadRecyclerView.OnLoadListener {

    private LoadRecyclerView recyclerView;
    private VideoAdapter adapter;
    private boolean editMode;
    private User owner;
    private List<Video> videos = new ArrayList<>();
    private Video addVideo;
    private int page = 1;
    private boolean idle = true;
    private boolean hasMore = true;/*是否还有更多视频，默认值应该为true*/
    /**
     * The index of the video last opened for playback, or -1 if none has been opened.
     */
    private int selectedPosition = -1;

    private void showDeleteDialog(final int position) {
        View v = View.inflate(this, R.layout.dialog_delete_photo, null);
        TextView info = (TextView) v.findViewById(R.id.message);
        info.setText("你确定要删除该拍拍？");
        final Dialog dialog = new Dialog(this, R.style.mydialog);
        v.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteVideo(position);
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * context must be an Activity, because it is cast so this screen can be started for a result
     * with request code 13; only the owner's objectId is passed.
     */
    public static void start(Context context, User owner, boolean showEditBtn) {
        final Intent intent = new Intent(context, MoreVideoActivity.class);
        intent.putExtra("user", owner.getObjectId());
        intent.putExtra("edit", showEditBtn);
        ((Activity) context).startActivityForResult(intent, 13);
    }

    private void deleteVideo(final int position) {
        showLoading();
        // The server identifies the video by its name field.
        Object name = videos.get(position).get("name");
        CloudApi.deleteShortVideo(name, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
                dismissLoading();
            }

            @Override
            public void onSuccess(Object model) {
                ToastUtils.showShort("删除成功");
                adapter.removeItem(position);/*删除适配器数据集*/
                // RESULT_OK tells the calling activity that a video was removed.
                setResult(RESULT_OK);
                dismissLoading();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (LoadRecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // 初始化适配器
        adapter = new VideoAdapter(recyclerView, R.layout.new_item_video, this.editMode);
        adapter.setItemClickListener(this);
        adapter.setItems(videos);
        recyclerView.setAdapter(adapter);
        adapter.setItemLongClickListener(this);
        recyclerView.setOnLoadListener(this);
        loadVideos();
    }

    private void loadVideos() {
        // The owner is created without data in onCreate, so it is refreshed before its videos are
        // requested.
        owner.refreshInBackground(new RefreshCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    CloudApi2.getUserVideos(owner, page, new ApiCallback<List<Video>>() {
                        @Override
                        public void onError(AVException e) {
                            // idle is false only during a load-more, so page is rolled back for a
                            // retry only then.
                            if (!idle) {
                                page--;
                            }
                            idle = true;
                        }

                        @Override
                        public void onSuccess(List<Video> data) {
                            idle = true;
                            // A page of fewer than 20 videos ends loading, and the placeholder's
                            // offline flag mirrors hasMore.
                            hasMore = data.size() >= 20;
                            addVideo.offline = hasMore;
                            // The placeholder is taken off the end and added again after the new
                            // videos; for example, 5 videos plus the placeholder become 25 plus
                            // the placeholder after a full page.
                            videos.remove(videos.size() - 1);
                            videos.addAll(data);
                            videos.add(addVideo);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (!idle) {
                        page--;
                    }
                    idle = true;
                }
            }
        });
    }

    @Override
    public void a(ViewGroup parent, View childView, int position) {
        // Only taps on the delete icon are handled, and the dialog leads to deleteVideo for that
        // position.
        switch (childView.getId()) {
            case R.id.iv_delete:
                showDeleteDialog(position);
                break;
        }
    }

    @Override
    public void b(ViewGroup parent, View itemView, int position) {
        // The position is remembered so that a later VideoPlaceholder event can remove this item.
        selectedPosition = position;
        PlayVideoActivity.start(this, videos.get(position));
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a request is pending or after a short page.
        if (idle && hasMore) {
            idle = false;
            page++;
            loadVideos();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The placeholder is added before the adapter is built, so the list starts with only the
        // placeholder; loadVideos removes it and adds it back around each page.
        addVideo = new Video();
        addVideo.offline = hasMore;
        addVideo.selected = true;
        videos.add(addVideo);
        setContentView(R.layout.acvtiviy_video);
        // editMode must be read before initRecyclerView, which passes it to the adapter.
        editMode = getIntent().getBooleanExtra("edit", false);
        try {
            // Only the object id is set here; the rest of the user is filled in by the refresh in
            // loadVideos.
            this.owner = AVObject.createWithoutData(User.class, getIntent().getStringExtra("user"));
        } catch (AVException e) {
            e.printStackTrace();
        }
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the register in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(VideoPlaceholder videoPlaceholder) {
        // -1 means no video has been opened yet, so the event is ignored.
        if (selectedPosition != -1) {
            adapter.removeItem(selectedPosition);
        }
    }
}
