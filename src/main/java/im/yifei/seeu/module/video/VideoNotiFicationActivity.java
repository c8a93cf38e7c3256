/*
 * Shows the user's short-video notifications in a pull-to-refresh list, fed 20 at a time by the
 * cloud function GetShortVideoNotifications. When a liked-notice time is stored, list row 0 is
 * treated as the entry to VideoLikedNotificationActivity. onCreate resets unread state, decides
 * hasLikeEntry, loads page 1 and registers for the "statusesComment" broadcast; pull-down and the
 * broadcast reload page 1, and pull-up loads further pages while the last page returned rows.
 * Clicks and long presses turn list positions into indexes into notifications, shifting by one
 * when the entry row is present. Deletes go through a confirm popup and
 * DeleteShortVideoNotifications and then remove the row locally, while load results reach the
 * static pull layout through a weak-reference handler.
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
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.bean.User;
import util.ToastUtils;
import im.yifei.seeu.module.video.adapter.PatNotificationAdapter;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoDetail;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoNotiFicationActivity extends BaseActivity implements View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    //取消、删除通知操作的PopupWindow
    private View dialogView;
    /**
     * Created on the first long press and reused afterwards, together with dialogView and the
     * three text fields.
     */
    private PopupWindow deletePopup;
    TextView titleText, okText, cancelText;
    ImageView backButton;
    PullableListView notificationList;


    PatNotificationAdapter adapter;
    /**
     * Holds data rows only; when the entry row is present, list position p maps to index p - 1.
     * Tag is the notification objectId, and remark is the video id.
     */
    ArrayList<VideoDetail> notifications = new ArrayList<>();
    /**
     * currentPage is the last page requested; morePages is one past the last page that returned
     * rows, which bounds pull-up.
     */
    int currentPage = 1, morePages = 1;
    String typeId = "10401";
    /**
     * Index into notifications, already shifted for the entry row, of the row last long-pressed.
     */
    int selectedPosition = 0;

    /**
     * 上啦刷新控件
     */
    private static MocPullToRefreshLayout pullRefreshLayout;

    /**
     * Keeps the activity only weakly and drives the static layout from the codes sent by
     * loadNotifications and onLoadMore.
     */
    private Handler refreshHandler = new NotificationRefreshHandler(this);
    /**
     * Set in onCreate after initViews; the listeners read it at click time, so they see the value
     * set there.
     */
    boolean hasLikeEntry = false;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mImagBack);
        notificationList = (PullableListView) findViewById(R.id.notificationLV);
        pullRefreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);

        typeId = getIntent().getStringExtra("type_id");

         adapter = new PatNotificationAdapter(VideoNotiFicationActivity.this);


        //上啦刷新监听
        pullRefreshLayout.setOnRefreshListener(this);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the entry row present, position 0 opens the liked list, and position 3,
                // say, plays the video of notifications[2].
                if(hasLikeEntry) {
                    if (position == 0) {
                        Intent intent = new Intent(VideoNotiFicationActivity.this, VideoLikedNotificationActivity.class);
                        // Request code 4 matches the check in onActivityResult, which redraws the
                        // list when the liked screen closes.
                        startActivityForResult(intent, 4);
                    } else {
                        try {
                            // createWithoutData only builds a reference; the fetch loads the video
                            // before the player opens, and a failed fetch opens nothing.
                            final Video video=AVObject.createWithoutData(Video.class,notifications.get(position - 1).getRemark());
                            video.fetchInBackground(new GetCallback<AVObject>() {
                                @Override
                                public void done(AVObject avObject, AVException e) {
                                     if (e==null){
                                         PlayVideoActivity.start(VideoNotiFicationActivity.this,video);
                                     }
                                }
                            });
                        } catch (AVException e) {
                            // The checked exception from createWithoutData is only printed.
                            e.printStackTrace();
                        }

                    }
                }else{
                    try {
                        // Without the entry row, positions index notifications directly.
                        final Video video=AVObject.createWithoutData(Video.class,notifications.get(position).getRemark());
                        video.fetchInBackground(new GetCallback<AVObject>() {
                            @Override
                            public void done(AVObject avObject, AVException e) {
                                if (e==null){
                                    PlayVideoActivity.start(VideoNotiFicationActivity.this,video);
                                }
                            }
                        });
                    } catch (AVException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        notificationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(hasLikeEntry) {
                    // the first row opens the liked notifications and cannot be deleted
                    if (position == 0) {
                        // Returning false leaves the long press unhandled, and no popup opens.
                        return false;
                    }
                    // Shift to a data index; for example, a long press on position 1 targets
                    // notifications[0].
                    selectedPosition = position - 1;
                }else{
                    selectedPosition = position;
                }
                showDeleteDialog();
                // Consumes the long press so no click follows it.
                return true;
            }
        });
        backButton.setOnClickListener(this);
    }

    private void showDeleteDialog() {
        // No popup is attached to an activity that is finishing.
        if (isFinishing()) return;
        if(deletePopup == null){
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete ,null);
            // Full-screen, focusable popup; the background drawable lets outside touches and the
            // back key dismiss it.
            deletePopup = new PopupWindow(dialogView ,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT  ,   true);
            deletePopup.setBackgroundDrawable(new ColorDrawable());
            deletePopup.setOutsideTouchable(true);
            deletePopup.setFocusable(true);

            titleText = (TextView)dialogView.findViewById(R.id.tv_title);
            okText = (TextView)dialogView.findViewById(R.id.tv_ok);
            cancelText = (TextView)dialogView.findViewById(R.id.tv_cancel);
            titleText.setText("是否删除拍拍通知?");
        }

        // Rebuilt on every show for the same views. A tap on dialogView itself takes the default
        // branch and only closes the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.tv_cancel:{
                        deletePopup.dismiss();
                    }break;
                    case R.id.tv_ok:{
                        // selectedPosition is already a data index, so no entry-row shift is
                        // applied here.
                        deleteNotification(notifications.get(selectedPosition).getTag());
                    }
                    break;
                    default:break;
                }
                // Dismisses in every branch; the isShowing check skips a second dismiss after
                // cancel.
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
     * Page p sends skip (p - 1) * 20, so page 2 skips 20. Unlike the liked screen, an empty page
     * shows no toast.
     */
    public void loadNotifications(final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
          params.put("limit", 20);
            params.put("skip", (page - 1) * 20);//每次取20个
        AVCloud.callFunctionInBackground("GetShortVideoNotifications", params, new FunctionCallback() {
            public void handleResult(List<HashMap> result, AVException exception) {
                if (exception == null) {
                    List<VideoDetail> details = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        AVObject avObject = new AVObject();
                        VideoDetail videoDetail = new VideoDetail();

                        // Copying the map into an AVObject gives typed access to createdAt,
                        // objectId and the file fields.
                        AVUtils.copyPropertiesFromMapToAVObject(result.get(i), avObject);
                        // Each row's title is the sender's nickname, its remark the video id, its
                        // tag the notification objectId and its url the message text.
                        videoDetail.setTitle((String) result.get(i).get("sourceNickname"));
                        videoDetail.setDate(avObject.getCreatedAt());
                        videoDetail.setRemark((String) result.get(i).get("shortVideoObjId"));
                        videoDetail.setTag(avObject.getObjectId());
                        videoDetail.setUrl((String) result.get(i).get("message"));

                        // With no sender avatar the author slot holds an empty string; otherwise
                        // it holds a 100×100 thumbnail URL.
                        if (avObject.getAVFile("sourceAvatar") == null) {
                            videoDetail.setAuthor("");
                        } else {
                            String avatarUrl = avObject.getAVFile("sourceAvatar").getThumbnailUrl(false, 100, 100);
                            Log.e("avatarUrl", avatarUrl+"");
                            videoDetail.setAuthor(avatarUrl);
                        }

                        // Only a null check guards the thumbnail here; the field's type is not
                        // checked first.
                        if (avObject.getAVFile("shortVideoThumbnail")==null) {
                            videoDetail.setLocation("");
                        } else {
                            String videoUrl = avObject.getAVFile("shortVideoThumbnail").getThumbnailUrl(false, 100, 100);
                             Log.e("videoUrl", videoUrl+"");
                            videoDetail.setLocation(videoUrl);
                        }

                        details.add(videoDetail);
                    }

                    // Only a page with rows moves morePages forward; for example, page 1 with rows
                    // sets it to 2 and allows one more pull-up.
                    if (result.size() > 0) {
                        morePages = page + 1;
                    }

                    // 333 reports a finished load-more and 111 a finished refresh; page 1 clears
                    // the old rows before appending.
                    if (page > 1) {
                         refreshHandler.sendEmptyMessage(333);
                    } else {

                         refreshHandler.sendEmptyMessage(111);
                        notifications.clear();
                    }

                    notifications.addAll(details);
                    adapter.setNotices(notifications);
                    // Page 1 sets the adapter again, which also covers the first load; later pages
                    // only notify.
                    if (page > 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        notificationList.setAdapter(adapter);
                    }


                } else {
                    // On error the list is kept, and the pending load-more (444) or refresh (222)
                    // ends with code 1.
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
        // Pull-down restarts from page 1 and, on success, replaces the whole list.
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
        // Trace: once page 1 has returned rows, morePages is 2 and a pull-up loads page 2. After
        // an empty page 2, the test 2 < 2 fails and pull-up only closes the footer.
        if (currentPage < morePages) {
            currentPage++;
            loadNotifications(currentPage);
            Analytics.trackError("上啦加载","上啦加载");
        } else {
            // Code 444 closes the footer although no request was sent.
            refreshHandler.sendEmptyMessage(444);
            ToastUtils.showShort(this, "没有更多数据了");
        }
    }

    /**
     * On success the row whose tag matches the deleted id is removed locally instead of reloading.
     */
    public void deleteNotification(String topicId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The key here is "notificationId", and its value is the row's tag taken at long-press
        // time.
        params.put("notificationId", topicId);
        AVCloud.callFunctionInBackground("DeleteShortVideoNotifications", params, new FunctionCallback() {

            @Override
            public void done(Object result, AVException exception) {
                if (exception == null) {
                    showToast("删除成功");
                    for (int i = 0; i < notifications.size(); i++) {
                        // Matches by tag rather than by position, so the right row is removed even
                        // if the list changed meanwhile; only the first match is removed.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the liked-list launch; whatever the result code, the list is redrawn
        // from the data already loaded, without a reload.
        if (requestCode == 4) {
           adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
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
        setContentView(R.layout.activity_video_notification);
        initViews();

        // Clears this screen's unread count, then reads the liked unread count for the check
        // below.
        PrefsHelper.resetPatRead(this);
        int likedUnread = PrefsHelper.getPatLikedRead(this);

        // When no liked-notice time is stored for this user (the default "0") but liked
        // notifications still count as unread, that count is reset, in line with no entry row
        // being shown.
        if(getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(),0).getString("time","0").equals("0") &&
                likedUnread > 0 ){
            PrefsHelper.resetPatLikedRead(this);
        }

        // Result code 3 goes back to the screen that started this one.
        setResult(3);

        // The entry row is present only when the current user's liked-notice preferences hold a
        // time other than the default "0".
        hasLikeEntry = !getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(),0).getString("time","0").equals("0");

        loadNotifications(currentPage);


        //动态评论广播
        commentReceiver = new GetCommentReceiveBroadCast();
        IntentFilter commenDynamic = new IntentFilter();
        commenDynamic.addAction("statusesComment");
        registerReceiver(commentReceiver, commenDynamic);
    }
    @Override
    protected void onDestroy() {
        // This clears the static layout reference, while it still points at this screen's layout,
        // so that the handler skips any later messages.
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
    private static class NotificationRefreshHandler extends Handler {
        //弱引用
        private final WeakReference<VideoNotiFicationActivity> activityRef;

        /**
         * A weak reference keeps pending messages from holding a destroyed activity in memory.
         */
        public NotificationRefreshHandler(VideoNotiFicationActivity activity) {
            activityRef=new WeakReference<VideoNotiFicationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity has been collected or onDestroy has cleared
            // the shared layout.
            if (activityRef.get() == null) {
                return;
            }

            if (pullRefreshLayout != null) {
                // 111 and 222 end a refresh and 333 and 444 end a load-more; 0 is sent on the
                // success paths and 1 on the error or no-more-data paths.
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
