/*
 * Lists the accounts the current user has blocked and lets each one be unblocked by swiping its
 * row. onCreate fetches the list through CloudApi2, copies it into users and only then creates and
 * attaches the adapter. The swipe menu's one item opens a shared confirmation popup. Confirming
 * starts the unblock request and removes the row from users at once, without waiting for the
 * reply. Tapping a row opens that user's profile, and long presses are consumed. The adapter, the
 * click handlers and the popup all index users by the same row position.
 */
package im.yifei.seeu.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import util.DateUtils2;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.settings.model.BlockedUser;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private SwipeMenuListView listView;
    /**
     * Created on first use and reused for later rows. dialogView, titleText, okButton and
     * cancelButton are bound together with it.
     */
    private PopupWindow deletePopup;
    private View dialogView;
    TextView titleText;

    TextView okButton;

    TextView cancelButton;
    /**
     * Rows in display order, with adapter positions indexing straight into it. Any removal must be
     * followed by notifyDataSetChanged so the list view matches.
     */
    ArrayList<BlockedUser> users = new ArrayList<BlockedUser>();

    /**
     * Stays null until the block list has loaded, because it is created in the success callback.
     */
    BlackListActivity.UserAdapter adapter;
    int selectedPosition = 0;

    /**
     * 侧滑删除弹出对话框
     */
    private void showDeleteDialog(final int position) {

        // Returns early when the activity is finishing, so no popup is built or shown then.
        if (isFinishing()) {
            return;
        }

        if (deletePopup == null) {
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
            // The popup fills the screen and is focusable. Together with the background drawable
            // set below, this lets an outside touch or the back key dismiss it.
            deletePopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            deletePopup.setBackgroundDrawable(new ColorDrawable());
            deletePopup.setOutsideTouchable(true);
            deletePopup.setFocusable(true);
            titleText = (TextView) dialogView.findViewById(R.id.tv_title);
            okButton = (TextView) dialogView.findViewById(R.id.tv_ok);
            cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancel);
            titleText.setText("是否解除黑名单");
        }

        // A new listener is built on each call so that it captures this call's position. It
        // replaces the previous row's listener on the same three views.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {


                    // position is the swiped row's index. The request uses the user at that index.
                    // The row is then removed locally right after the call starts, not in the
                    // callback. Example: with three rows, confirming on position 1 removes the
                    // middle row, and the former position 2 becomes 1.
                    case R.id.tv_ok:
                        Analytics.trackError("删除下标",position+"");
                        showLoading();
                        CloudApi.removeFromBlockList(users.get(position).user.getObjectId(), new ApiCallback<String>() {
                            @Override
                            public void onError(AVException e) {
                                showError(e);
                                dismissLoading();
                            }

                            @Override
                            public void onSuccess(String result) {
                                Analytics.trackError("解除拉黑返回数据",result+"");
                                ToastUtils.showShort(BlackListActivity.this,"解除拉黑成功");
                                dismissLoading();
                            }
                        });
                        users.remove(position);
                        adapter.notifyDataSetChanged();
                        break;

                    case R.id.tv_cancel:
                        deletePopup.dismiss();
                        break;
                }
                // Runs after every case. A tap on dialogView itself matches no case, so it only
                // closes the popup.
                if (deletePopup.isShowing()) {
                    deletePopup.dismiss();
                }
            }
        };

        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        dialogView.setOnClickListener(listener);
        // The null check always passes here because the popup was created above. The isShowing
        // check stops a second show if the menu fires while the popup is open.
        if (deletePopup != null && !deletePopup.isShowing()) {
            deletePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Starts the screen with no custom transition, so the context is not cast to Activity here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void initViews() {
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        initViews();

        listView = (SwipeMenuListView) findViewById(R.id.blackList);


        // The loading indicator stays up until one of the two callbacks dismisses it.
        showLoading();
        CloudApi2.getBlockList(new ApiCallback<List<BlockedUser>>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                dismissLoading();
            }

            @Override
            public void onSuccess(List<BlockedUser> result) {
                // Appends to the existing list rather than replacing it. Before this callback the
                // view has no adapter, so no rows are shown or clickable.
                users.addAll(result);

                adapter = new UserAdapter();
                listView.setAdapter(adapter);

                dismissLoading();
            }
        });


        // Each row's menu gets one item, built from a red drawable, a 90dp width converted to
        // pixels for the screen density, and the delete icon. The menu listener below depends on
        // this item being at index 0.
        final SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.a(getResources().getDrawable(R.color.red));
                // set item width
                deleteItem.b(DensityUtils.dpToPx(getApplicationContext(), 90));
                // set a icon
                deleteItem.a(R.drawable.del_icon_normal);
                // add to menu
                menu.a(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so every menu tap opens the
                // confirmation popup for that row.
                switch (index) {
                    case 0:
                        showDeleteDialog(position);

                        break;
                }
                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void a(int position) {
            }

            @Override
            public void b(int position) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the profile by the blocked account's object id, taken from the same
                // position in users.
                OtherUserActivity.start(BlackListActivity.this, users.get(position).user.getObjectId());
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it is not also handled as a click.
                return true;
            }
        });
    }

    /**
     * Reads straight from users, so it reflects a removal once notifyDataSetChanged is called.
     * Item ids are simply the positions.
     */
    class UserAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as a tag. A new holder tags its view in
            // its constructor, which is why the new object is not stored.
            if (null == convertView) {
                convertView = View.inflate(getApplicationContext(), R.layout.privatelisting_item,
                        null);
                new ViewHolder(convertView);
            }
            BlackListActivity.UserAdapter.ViewHolder holder = (BlackListActivity.UserAdapter.ViewHolder) convertView
                    .getTag();
            BlockedUser voice = users.get(position);
            AVUser user=voice.user;
            ImageLoaderHelper.displayAskHeadImage(BlackListActivity.this,
                    holder.avatar, 500, user.getAVFile("avatar").getThumbnailUrl(false, 100, 100));

            holder.nicknameText.setText(user.getString("nickname"));
            // Age is shown only when a birthday is stored. Otherwise the view is hidden, so a
            // recycled row cannot keep an earlier user's age.
            if (user.has("birthday")) {
                holder.ageText.setText(User.calculateAge(user.getDate("birthday")) + "");
                holder.ageText.setVisibility(View.VISIBLE);
            } else {
                holder.ageText.setVisibility(View.GONE);
            }
            // Any gender value other than exactly "male" gets the female icon and red age text.
            // Both branches set both icons because rows are recycled.
            if (user.getString("gender").equals("male")) {
                holder.sexManIcon.setVisibility(View.VISIBLE);
                holder.sexWomanIcon.setVisibility(View.GONE);
                holder.ageText.setTextColor(getResources().getColor(
                        R.color.blue));
            } else {
                holder.sexWomanIcon.setVisibility(View.VISIBLE);
                holder.sexManIcon.setVisibility(View.GONE);
                holder.ageText
                        .setTextColor(getResources().getColor(R.color.red));
            }
            // Shows when the block was made, from the entry rather than from the user object.
            holder.timeText.setText(DateUtils2.formatDateTime(voice.blockedAt));

            return convertView;
        }


        class ViewHolder {
            public ImageView avatar;
            public ImageView sexManIcon;
            public ImageView sexWomanIcon;
            public TextView nicknameText;
            public TextView ageText;
            public TextView timeText;


            public ViewHolder(View view) {
                avatar = (ImageView) view.findViewById(R.id.avatar);
                sexManIcon = (ImageView) view.findViewById(R.id.iv_sex_man);
                sexWomanIcon = (ImageView) view.findViewById(R.id.iv_sex_woman);
                nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
                ageText = (TextView) view.findViewById(R.id.tv_age);
                timeText = (TextView) view.findViewById(R.id.time);
                view.setTag(this);
            }
        }
    }



}
