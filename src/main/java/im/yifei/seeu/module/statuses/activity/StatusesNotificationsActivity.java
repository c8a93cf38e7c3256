/*
 * Shows a paged list of status notifications fetched from the cloud function
 * GetStatusNotifications, 20 per page, inside a pull-to-refresh layout. A pull-down reloads page
 * 1, and so does any broadcast with action statusesComment. A pull-up asks for the next page while
 * currentPage is below maxPage. Each result goes into the notifications list, which is handed to
 * the adapter, and the pull ends when codes 111 to 444 are posted to a handler that drives the
 * static refreshLayout. A long press opens a reusable confirm popup whose OK button deletes
 * through CloudApi and drops the entry once that succeeds.
 */
package im.yifei.seeu.module.statuses.activity;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.util.Analytics;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.module.statuses.adapter.NotificationAdapter;
import im.yifei.seeu.module.statuses.model.Notification;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatusesNotificationsActivity extends BaseActivity implements View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {


    ImageView backImage;
    PullableListView notificationList;
    /**
     * Holds every loaded page in order, since page 1 clears it and later pages append. The
     * long-press handler indexes it by list position.
     */
    ArrayList<Notification> notifications = new ArrayList<>();

    /**
     * currentPage is the last page asked for. maxPage rises to that page plus one only when a full
     * page of 20 arrives, so load-more stops after the first short page.
     */
    int currentPage = 1;
    int maxPage = 1;
    NotificationAdapter adapter;
    String typeId = "10401";
    /**
     * Set on long press and read later by the popup's OK branch.
     */
    int selectedPosition = 0;
    private GetCommentReceiveBroadCast commentReceiver;
    private PopupWindow popupWindow;
    private Handler handler = new NotificationHandler(this);
    private View popupView;
    TextView titleText, okText, cancelText;
    /**
     * Static so the static NotificationHandler can reach it. Once onDestroy sets it to null,
     * handler messages do nothing.
     */
    private static MocPullToRefreshLayout refreshLayout;

    /**
     * The context is cast to Activity to apply the slide transition, so it must be an Activity.
     * The type_id extra is read back in initViews.
     */
    public static void start(Context context, String typeId) {
        Intent intent = new Intent(context, StatusesNotificationsActivity.class);
        intent.putExtra("type_id", typeId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void showDeleteDialog(final Notification notification) {
        if (!isFinishing()) {
            // The popup and its three text views are built once per activity and kept. Later calls
            // only rebind the listeners and show the popup again.
            if (popupWindow == null) {
                popupView = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
                // -1 is MATCH_PARENT for both sizes, so the inflated root covers the window and
                // taps on it reach popupView's listener.
                popupWindow = new PopupWindow(popupView, -1, -1, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                titleText = (TextView) popupView.findViewById(R.id.tv_title);
                okText = (TextView) popupView.findViewById(R.id.tv_ok);
                cancelText = (TextView) popupView.findViewById(R.id.tv_cancel);
                titleText.setText("是否删除动态通知?");
            }

            // Rebuilt on each call so that OK deletes the notification passed this time, not the
            // one from the first long press. Every tap, including one on the backdrop root, ends
            // with the popup dismissed.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_cancel:
                            popupWindow.dismiss();
                            break;
                        case R.id.tv_ok:
                            deleteNotification(notification, selectedPosition);
                            break;
                        default:
                            break;
                    }
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            };
            okText.setOnClickListener(clickListener);
            cancelText.setOnClickListener(clickListener);
            popupView.setOnClickListener(clickListener);

            // When the popup is already open, a second long press only rebinds the listeners.
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }


    private void initViews() {
        backImage = (ImageView) findViewById(R.id.mImagBack);
        notificationList = (PullableListView) findViewById(R.id.notificationLV);
        refreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);
        // Replaces the default typeId with the intent extra. getStringExtra gives null when the
        // extra is absent.
        typeId = getIntent().getStringExtra("type_id");

        adapter = new NotificationAdapter(this);
        refreshLayout.setOnRefreshListener(this);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the status held by the tapped notification, with the
                // label notifications.
                FriendsCircleDetailActivity.launch(StatusesNotificationsActivity.this, "notifications", ((Notification) parent.getAdapter().getItem(position)).getStatus());
            }
        });

        notificationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved here because the OK button runs later, from the popup.
                selectedPosition = position;
                showDeleteDialog(notifications.get(position));
                // Consumed, so lifting the finger does not also open the status.
                return true;
            }
        });
        backImage.setOnClickListener(this);

    }


    /**
     * Requests 20 items from skip (page - 1) * 20. For example, page 3 gives skip 40 and limit 20.
     * Page 1 replaces the list and later pages append. On an exception the list stays, the pull
     * ends as failed and the error is shown.
     */
    public void loadNotifications(int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", 20);
        params.put("skip", (page - 1) * 20);

        AVCloud.callFunctionInBackground("GetStatusNotifications", params, new FunctionCallback<List<HashMap>>() {

            @Override
            public void done(List<HashMap> avObject, AVException avException) {
                handleResult(avObject, avException);
            }

            public void handleResult(List<HashMap> avObject, AVException avException) {
                if (avException == null) {
                    List<Notification> data = new ArrayList<>();
                    // Each map is copied onto a new Notification. An empty result leaves data
                    // empty, so a page-1 load then shows no entries.
                    for (int i = 0; i < avObject.size(); i++) {
                        Notification infor = new Notification();
                        AVUtils.copyPropertiesFromMapToAVObject(avObject.get(i), infor);
                        String  objectId = (String) avObject.get(i).get("sourceNickname");
                        infor.setStatusId(objectId);
                        // When sourceAvatar holds a file, its 100 by 100 thumbnail URL is stored
                        // through setNotifyType. Otherwise an empty string is stored.
                        AVFile file = infor.getAVFile("sourceAvatar");
                        if (file == null) {
                            infor.setNotifyType("");
                        } else {
                            String avatarUrl = infor.getAVFile("sourceAvatar").getThumbnailUrl(false, 100, 100);
                            Log.e("avatarUrl", "" + avatarUrl);
                            infor.setNotifyType(avatarUrl);
                        }

                        data.add(infor);

                    }
                    // Example: page 1 with 20 items sets maxPage to 2. Page 2 with 7 items leaves
                    // maxPage at 2, so the next load-more finds currentPage equal to maxPage and
                    // stops.
                    if (avObject.size() >= 20) {

                        maxPage = page + 1;
                    }
                    // Page 1 clears the list before the new items are added, so a refresh or a
                    // broadcast reload replaces it. Later pages append.
                    if (page > 1) {
                        handler.sendEmptyMessage(333);
                    } else {
                        handler.sendEmptyMessage(111);
                        notifications.clear();
                    }
                    notifications.addAll(data);
                    adapter.setNotifications(notifications);
                    notificationList.setAdapter(adapter);

                } else {
                    // 444/222 end the pull with state 1, and a failed page is asked for again on the
                    // next load-more.
                    if (page > 1) {
                        currentPage = page - 1;
                        handler.sendEmptyMessage(444);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                    showError(avException);
                }
            }
        });
    }

    /**
     * Removes the notification itself only after the server succeeds, so a reload in between
     * does not shift which entry goes.
     */
    public void deleteNotification(Notification notification, final int position) {
        CloudApi.deleteNotification(notification, new ApiCallback<String>() {

            @Override
            public void onSuccess(String t) {
                Analytics.trackError("删除返回数据", "" + t);
                showToast("删除成功");

                notifications.remove(notification);
                adapter.setNotifications(notifications);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(AVException e) {
                showError(e);
            }
        });
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // A pull-down restarts at page 1, and the list is cleared only when the response succeeds.
        currentPage = 1;
        loadNotifications(currentPage);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Example: with currentPage 2 and maxPage 2, no request is made. Code 444 ends the pull in
        // state 1 and a toast says there is no more data.
        if (currentPage < maxPage) {
            currentPage++;
            loadNotifications(currentPage);
            Analytics.trackError("上啦加载", "上啦加载");
        } else {
            handler.sendEmptyMessage(444);
            ToastUtils.showShort(StatusesNotificationsActivity.this, "没有更多数据了");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImagBack:
                this.setResult(2);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statuses_notification);
        initViews();
        PrefsHelper.resetStatusRead(StatusesNotificationsActivity.this);
        // Set up front so that every way of closing, including the back key in onKeyDown, returns
        // result code 2.
        setResult(2);
        loadNotifications(currentPage);
        commentReceiver = new GetCommentReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // The receiver stays registered until onDestroy.
        filter.addAction("statusesComment");
        registerReceiver(commentReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Nulled so that handler messages from loads still in flight find no layout and skip the
        // pull-state calls.
        refreshLayout = null;
        if (commentReceiver != null)
            unregisterReceiver(commentReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and returns false. The result is still 2 from onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 加载评论的广播
     */
    public class GetCommentReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("收到评论消息广播", "收到评论消息广播消息");

            // Going back to page 1 makes the reload replace the list, so a later load-more
            // continues from page 2.
            currentPage = 1;
            loadNotifications(currentPage);

        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity. A message that
     * arrives after the activity is gone, or after refreshLayout is nulled, is ignored.
     */
    private static class NotificationHandler extends Handler {
        private final WeakReference<StatusesNotificationsActivity> activityRef;

        public NotificationHandler(StatusesNotificationsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StatusesNotificationsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 111 (success) and 222 (error) end a pull-down in state 0 or 1. 333 (success) and 444
            // (error or no more data) end a load-more the same way. Other codes do nothing.
            if (refreshLayout != null)
                switch (msg.what) {
                    case 111:
                        refreshLayout.refreshFinish(0);
                        break;
                    case 222:
                        refreshLayout.refreshFinish(1);
                        break;
                    case 333:
                        refreshLayout.loadmoreFinish(0);
                        break;
                    case 444:
                        refreshLayout.loadmoreFinish(1);
                        break;
                }
        }
    }

}
