/*
 * Shows the current user's short-video like notifications in a pull-to-refresh list, fetched 20 at
 * a time from the cloud function GetShortVideoLikeNotifications. onCreate builds the views and
 * then loads page 1. Pull-down and the "statusesComment" broadcast reload page 1, while pull-up
 * requests the next page only if the last response had rows. Each response is mapped into
 * VideoDetail rows held in notifications, and the result of each load reaches the pull layout
 * through a handler as message codes 111 to 444. Tapping a row fetches its video and opens the
 * player; a long press opens a confirm popup that deletes the notification remotely and then
 * removes that row locally.
 */
package im.yifei.seeu.module.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.util.Analytics;
import util.ToastUtils;
import im.yifei.seeu.module.video.adapter.StatusNotificationAdapter;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoDetail;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 拍拍通知点赞
 */
public class VideoLikedNotificationActivity extends BaseActivity implements View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    //取消、删除通知操作的PopupWindow
    private View dialogView;
    /**
     * Created on the first long press and reused afterwards; dialogView and the three text fields
     * below are bound along with it.
     */
    private PopupWindow deletePopup;
    TextView titleText, okText, cancelText;
    ImageView backButton;
    PullableListView notificationList;


    StatusNotificationAdapter adapter;
    /**
     * Backing list given to the adapter; list positions index straight into it. Each entry's tag
     * holds the notification objectId used for deletion, and its remark holds the video id.
     */
    ArrayList<VideoDetail> notifications = new ArrayList<>();
    /**
     * currentPage is the last page requested; morePages is one past the last page that returned
     * rows, so pull-up sends a request only while currentPage < morePages.
     */
    int currentPage = 1, morePages = 1;
    String typeId = "10401";
    /**
     * Index of the row last long-pressed; it is read when the popup's confirm button is tapped,
     * not when the popup opens.
     */
    int selectedPosition = 0;

    /**
     * 上啦刷新控件
     */
    private static MocPullToRefreshLayout pullRefreshLayout;

    /**
     * Default-constructed, so it is bound to the looper of the thread that builds the activity; it
     * keeps the activity only through a weak reference.
     */
    private Handler refreshHandler = new LikedRefreshHandler(this);

    /**
     * Must run after setContentView because it looks views up by id. It also stores the layout in
     * the static field the handler reads, then wires the refresh, click, long-press and back
     * listeners.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mImagBack);
        notificationList = (PullableListView) findViewById(R.id.notificationLV);
        pullRefreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);

        typeId = getIntent().getStringExtra("type_id");

         adapter = new StatusNotificationAdapter(VideoLikedNotificationActivity.this);


        //上啦刷新监听
        pullRefreshLayout.setOnRefreshListener(this);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row's remark is the video objectId; createWithoutData only builds a
                    // reference, so the fetch below loads its fields before the player starts.
                    final Video video= AVObject.createWithoutData(Video.class,notifications.get(position).getRemark());
                       video.fetchInBackground(new GetCallback<AVObject>() {
                           @Override
                           public void done(AVObject avObject, AVException e) {
                               // If the fetch fails, nothing is shown and the player is not
                               // opened.
                               if (e==null){
                                   PlayVideoActivity.start(VideoLikedNotificationActivity.this,video);
                               }
                           }
                       });
                } catch (AVException e) {
                    e.printStackTrace();
                    Log.e("创建video对象",e.getMessage());
                }
            }
        });
        notificationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                showDeleteDialog();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        backButton.setOnClickListener(this);
    }

    private void showDeleteDialog() {
        // No popup is attached to a window that is already closing.
        if (isFinishing()) return;
        if(deletePopup == null){
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete ,null);
            // Full-screen, focusable popup; a background drawable is set so that outside touches
            // and the back key can dismiss it.
            deletePopup = new PopupWindow(dialogView ,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT  ,   true);
            deletePopup.setBackgroundDrawable(new ColorDrawable());
            deletePopup.setOutsideTouchable(true);
            deletePopup.setFocusable(true);

            titleText = (TextView)dialogView.findViewById(R.id.tv_title);
            okText = (TextView)dialogView.findViewById(R.id.tv_ok);
            cancelText = (TextView)dialogView.findViewById(R.id.tv_cancel);
            titleText.setText("是否删除拍拍通知?");
        }

        // Rebuilt on every show but bound to the same three views. A tap on dialogView itself
        // falls to the default branch and only closes the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.tv_cancel:{
                        deletePopup.dismiss();
                    }break;
                    case R.id.tv_ok:{
                        // Uses the position saved at long-press time, so the tag is the objectId
                        // of the row the user pressed.
                        deleteNotification(notifications.get(selectedPosition).getTag());
                    }
                    break;
                    default:break;
                }
                // Closes the popup in every branch; the cancel branch has already dismissed it, so
                // the isShowing check skips a second dismiss.
                if (deletePopup.isShowing()) {
                    deletePopup.dismiss();
                }
            }
        };
        okText.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);
        dialogView.setOnClickListener(listener);
        if(deletePopup!=null&&!deletePopup.isShowing()){
            deletePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Requests one page of 20; page 3, for example, sends limit 20 and skip 40. The result handler
     * maps that page into rows, appends them (or replaces the whole list on page 1) and reports
     * the outcome to the pull layout.
     */
    public void loadNotifications(final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", 20);
        params.put("skip", (page - 1) * 20);//每次取20个
        AVCloud.callFunctionInBackground("GetShortVideoLikeNotifications", params, new FunctionCallback() {
            // Not an override: done() casts the raw cloud result to a list of maps and delegates
            // here.
            public void handleResult(List<HashMap> result, AVException exception) {
                if (exception == null) {
                    List<VideoDetail> details = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        AVObject avObject = new AVObject();
                        VideoDetail videoDetail = new VideoDetail();

                        // Copying the raw map into an AVObject gives typed access to createdAt,
                        // objectId and the file fields read below.
                        AVUtils.copyPropertiesFromMapToAVObject(result.get(i), avObject);
                        videoDetail.setTitle((String) result.get(i).get("userNickname"));
                        videoDetail.setDate(avObject.getCreatedAt());
                        videoDetail.setRemark((String) result.get(i).get("shortVideoid"));
                        videoDetail.setTag(avObject.getObjectId());
                        Log.e("赞objId", avObject.getObjectId());

                        // With no avatar the author slot holds an empty string; otherwise it holds
                        // a 100×100 thumbnail URL.
                        if (avObject.getAVFile("userAvatar") == null) {
                            videoDetail.setAuthor("");
                        } else {
                            String avatarUrl = avObject.getAVFile("userAvatar").getThumbnailUrl(false, 100, 100);
                            Log.e("avatarUrl", avatarUrl+"");
                            videoDetail.setAuthor(avatarUrl);
                        }

                        // Because of the instanceof check, a thumbnail field that holds anything
                        // other than a file also gives an empty location.
                        if (avObject.get("shortVideoThumbnail") instanceof AVFile && avObject.getAVFile("shortVideoThumbnail") != null) {
                            String videoUrl = avObject.getAVFile("shortVideoThumbnail").getThumbnailUrl(false, 100, 100);
                             Log.e("videoUrl", videoUrl+"");
                            videoDetail.setLocation(videoUrl);
                        } else {
                            videoDetail.setLocation("");
                        }

                        details.add(videoDetail);
                    }

                    // Only a page with rows moves morePages forward; an empty page leaves it
                    // unchanged and shows a short toast instead.
                    if (result.size() > 0) {
                        morePages = page + 1;
                    } else {
                        ToastUtils.showShort("没有新的点赞通知哦");
                    }

                    // 333 reports a finished load-more and 111 a finished refresh; on page 1 the
                    // old rows are cleared before the new ones are appended.
                    if (page > 1) {
                      refreshHandler .sendEmptyMessage(333);
                    } else {
                         refreshHandler .sendEmptyMessage(111);
                        notifications.clear();
                    }

                    notifications.addAll(details);
                    adapter.setNotices(notifications);
                    // The adapter is attached on the first successful load and afterwards only
                    // notified.
                    if (notificationList.getAdapter() == null) {
                        notificationList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }


                } else {
                    // On error the list is left unchanged, and the pending load-more (444) or
                    // refresh (222) is ended with code 1.
                    if (page > 1) {
                        refreshHandler.sendEmptyMessage(444);

                    } else {
                        refreshHandler.sendEmptyMessage(222);
                    }
                }
            }
            @Override
            public void done(Object o, AVException e) {
                handleResult((List<HashMap>)o,e);
            }
        });
    }

    /**
     * 下拉刷新逻辑
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Pull-down always restarts from page 1, so a successful response replaces the whole list.
        currentPage = 1;
        loadNotifications(currentPage);
    }

    /**
     * 上拉加载逻辑
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Trace: after page 1 returns rows, morePages is 2, so the first pull-up loads page 2. If
        // page 2 is empty, morePages stays 2, the test 2 < 2 fails, and the next pull-up only
        // closes the footer.
        if (currentPage < morePages) {
            currentPage++;
            loadNotifications(currentPage);
            Analytics.trackError("上啦加载","上啦加载");
        } else {
            // Code 444 closes the load-more footer even though no request was sent.
            refreshHandler.sendEmptyMessage(444);
            ToastUtils.showShort(this, "没有更多数据了");
        }
    }

    /**
     * topicId is the notification objectId taken from the row's tag and sent under the key
     * "target". On success the row whose tag matches topicId is removed locally instead of
     * reloading.
     */
    public void deleteNotification(String topicId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target", topicId);
        Log.e("赞objId", topicId+"删除");
        AVCloud.callFunctionInBackground("DeleteShortVideoLikeNotifications", params, new FunctionCallback() {

            @Override
            public void done(Object result, AVException exception) {
                if (exception == null) {
                    showToast("删除成功");
                    // Rows are matched by tag rather than by selectedPosition, so the pressed row
                    // is found even if the list changed while the delete was pending; only the
                    // first match is removed.
                    for (int i = 0; i < notifications.size(); i++) {
                        if (topicId != null && topicId.equals(notifications.get(i).getTag())) {
                            notifications.remove(i);
                            break;
                        }
                    }
                    adapter.setNotices(notifications);
                    adapter.notifyDataSetChanged();

                } else {
                    showToast(exception.getMessage());
                }
            }
        });
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImagBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_liked_notification);
        initViews();


        //清空赞的未读通知
        PrefsHelper.resetPatLikedRead(this);
        // Result code 4 goes back to the caller; the notification list screen starts this one with
        // request code 4 and redraws its adapter when it returns.
        setResult(4);
        loadNotifications(currentPage);

        //动态评论广播
        commentReceiver = new GetCommentReceiveBroadCast();
        IntentFilter commenDynamic = new IntentFilter();
        commenDynamic.addAction("statusesComment");
        registerReceiver(commentReceiver, commenDynamic);

    }
    @Override
    protected void onDestroy() {
        // pullRefreshLayout is static and is cleared here only while it still points at this
        // screen's layout. This drops the view reference, and the handler then skips its updates.
        if (pullRefreshLayout == findViewById(R.id.refresh_view)) {
            pullRefreshLayout=null;
        }
        if (commentReceiver!=null){
            unregisterReceiver(commentReceiver);
        }
        super.onDestroy();
    }
    /**
     * 接收器
     */
    public class GetCommentReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("收到评论消息广播","收到评论消息广播消息");
            // Paging is reset before the reload, so later pull-ups count from page 1 again.
            currentPage=1;
            loadNotifications(currentPage);

        }
    }
    private GetCommentReceiveBroadCast commentReceiver;

    /**
     * 主线程更新Ui
     */
    private static class LikedRefreshHandler extends Handler {

        //弱引用
        private final WeakReference<VideoLikedNotificationActivity> activityRef;

        /**
         * A weak reference keeps a pending message from holding a destroyed activity in memory.
         */
        public LikedRefreshHandler(VideoLikedNotificationActivity activity) {
            activityRef=new WeakReference<VideoLikedNotificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected, or after onDestroy has
            // cleared the shared layout, are dropped.
            if (activityRef.get() == null) {
                return;
            }

            if (pullRefreshLayout != null) {
                // 111 and 222 end a pull-down refresh, and 333 and 444 end a pull-up load; 0 is
                // passed on the success paths and 1 on the error or no-more-data paths.
                switch (msg.what) {
                    case 111:
                        pullRefreshLayout.refreshFinish(0);
                        break;
                    case 222:
                        pullRefreshLayout.refreshFinish(1);
                        break;
                    case 333:
                        pullRefreshLayout.loadMoreFinish(0);
                        break;
                    case 444:
                        pullRefreshLayout.loadMoreFinish(1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
