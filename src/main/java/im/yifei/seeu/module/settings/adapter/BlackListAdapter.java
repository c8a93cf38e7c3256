/*
 * Feeds a list of blocked users, wrapping each row in a SlideView that can be swiped open to
 * reveal a delete holder. The adapter registers itself as every row's slide listener and remembers
 * the last opened row, so opening another row shrinks it and at most one stays open. Tapping the
 * delete holder shows a full-screen confirm PopupWindow, which is built once and reused.
 * Confirming calls the delete-blacklist API with the user's id, removes that user from the list
 * and refreshes the rows. The list passed to the constructor is held by reference, so removals
 * also change the caller's list.
 */
package im.yifei.seeu.module.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.widget.SlideView;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    private static final String TAG = "SlideAdapter";

    /**
     * Backing list. The constructor replaces this initializer with its argument, which may be null
     * until getCount swaps in an empty list.
     */
    private ArrayList<User> mUserItems = new ArrayList<>();

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Row currently slid open, or null. It is set in onSlide when status is 2 and shrunk when a
     * different row opens.
     */
    private SlideView mLastSlideViewWithStatusOn;

    /**
     * The context must be an Activity, because deleteDialog casts it to check isFinishing and to
     * find the decor view.
     */
    public BlackListAdapter(Context context, ArrayList<User> _list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserItems = _list;
    }

    @Override
    public int getCount() {
        // A null list from the constructor is replaced here with an empty one, so the adapter
        // reports zero rows.
        if (mUserItems == null)
            mUserItems = new ArrayList<User>();
        return mUserItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift after a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are the SlideViews this method creates below, so the cast holds for them.
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder;
        if (slideView == null) {

            // Inflated without a parent because the SlideView, not the ListView, becomes its
            // container.
            View itemView = mInflater.inflate(R.layout.privatelisting_item, null);

            slideView = new SlideView(mContext);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            // Every row reports its slides to this adapter, so onSlide can close the previously
            // open row.
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        User item = mUserItems.get(position);
        // The row is tied to the user and shrunk, so a recycled view that was left open shows
        // closed for its new user.
        item.slideView = slideView;
        item.slideView.shrink();

        ModifiedPictures.urlAvatar(mContext, holder.avatar, 500, item.getAvatarThumbnailUrl());
        holder.nickname.setText(item.getUsername());
        holder.age.setText(item.getAgeText());

        String strSex = item.getGender();
        AppLog.e("strSex", "" + strSex);
        // Gender "1" shows the male icon and blue age text; any other value shows the female icon
        // and red age text.
        if (strSex.equals("1")) {
            holder.mSexMan.setVisibility(View.VISIBLE);
            holder.mSexWoman.setVisibility(View.GONE);
            holder.age.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            holder.mSexWoman.setVisibility(View.VISIBLE);
            holder.mSexMan.setVisibility(View.GONE);
            holder.age.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        holder.age.setText(item.getAgeText());
        // An age text of "0" hides the age view; any other text keeps it visible.
        if (item.getAgeText().equals("0")) {
            holder.age.setVisibility(View.GONE);
        } else {
            holder.age.setVisibility(View.VISIBLE);
        }

        String strtime = item.getString("time");


        AppLog.e("拉黑时间",""+strtime);
        // The time is formatted only when it is non-null and is neither "null" nor empty.
        // Otherwise the text is cleared, so a recycled row does not keep the old time.
        if (strtime != null && !strtime.equals("null") && !strtime.equals("")) {
            String time =  DateUtils.getStrHourTime(item.getString("time"));
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }
        // A new listener is set on each bind, capturing this row's position at bind time.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog(position);
            }
        });
        return slideView;
    }

    @Override
    public void onSlide(View view, int status) {
        // A different row opening shrinks the one that was open; the same view sliding again is
        // left alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: the item has been slid open
        if (status == 2) {
            // Only status 2 records the view; other statuses leave the stored row unchanged.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * Child views are looked up through the SlideView once per created row, which reaches the
     * inflated content inside it.
     */
    private static class ViewHolder {
        public ImageView avatar, mSexMan, mSexWoman;
        public TextView nickname, age, time;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            mSexMan = (ImageView) view.findViewById(R.id.iv_sex_man);
            mSexWoman = (ImageView) view.findViewById(R.id.iv_sex_woman);

            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            age = (TextView) view.findViewById(R.id.tv_age);
            time = (TextView) view.findViewById(R.id.time);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * The popup and its views are created on the first delete and reused for every later one.
     */
    private PopupWindow menuPop_delete;
    private View menuView_delete;
    TextView deleteTitleTV, iv_delete_ok, iv_delete_cancel;
    int position = 0;

    /**
     * Nothing happens while the Activity is finishing, so no popup is shown for a closing screen.
     */
    private void deleteDialog(final int index) {
        if (!((Activity) mContext).isFinishing()) {
            if (menuPop_delete == null) {
                menuView_delete = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
                // MATCH_PARENT in both directions makes the popup cover the window. A background
                // drawable is set so outside touches can dismiss it.
                menuPop_delete = new PopupWindow(menuView_delete, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable();
                menuPop_delete.setBackgroundDrawable(dw);
                menuPop_delete.setOutsideTouchable(true);
                menuPop_delete.setFocusable(true);
                deleteTitleTV = (TextView) menuView_delete.findViewById(R.id.tv_title);
                iv_delete_ok = (TextView) menuView_delete.findViewById(R.id.tv_ok);
                iv_delete_cancel = (TextView) menuView_delete.findViewById(R.id.tv_cancel);

                deleteTitleTV.setText("是否解除黑名单");
            }

            // The listener is rebuilt on each call and reattached to both buttons and the root
            // view, so it uses this call's index rather than an earlier one.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_ok:
                            AppLog.e("删除下标", "" + index);

                            // The server delete runs with a null callback, and the row is removed
                            // locally at once without waiting for a result.
                            SeeUApiDelete.deleteBlackListTask(mUserItems.get(index).getId(), null);
                            mUserItems.remove(index);
                            notifyDataSetChanged();

                            break;
                        case R.id.tv_cancel:
                            menuPop_delete.dismiss();
                            break;
                        default:
                            break;
                    }

                    // Any click, including one on the root view outside the buttons, ends by
                    // dismissing the popup if it is still showing.
                    if (menuPop_delete.isShowing()) {
                        menuPop_delete.dismiss();
                    }
                }
            };

            iv_delete_ok.setOnClickListener(listener);
            iv_delete_cancel.setOnClickListener(listener);
            menuView_delete.setOnClickListener(listener);

            // The popup is shown centred over the decor view only when it is not already showing,
            // so repeated taps do not stack popups.
            if (menuPop_delete != null && !menuPop_delete.isShowing()) {
                menuPop_delete.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

}
