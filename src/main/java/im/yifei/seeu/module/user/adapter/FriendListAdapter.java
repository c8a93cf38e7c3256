/*
 * Lists friends in swipeable rows, each row's content wrapped in a SlideView. Only one row stays
 * open: onSlide closes the remembered open row when another row slides, and remembers a row once
 * it reports state 2. Tapping a row's holder area notifies the delete listener, removes the user
 * from the shared list at once and asks the cloud API to remove the friend.
 */
package im.yifei.seeu.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    /**
     * The row that last reported state 2; it is closed when a different row slides.
     */
    private SlideView openedSlideView;
    private OnDeleteListener deleteListener;
    List<User> users;
    Context context;
    LayoutInflater inflater;


    public FriendListAdapter(Context context, List<User> friendModels) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = friendModels;
    }

    @Override
    public void onSlide(View view, int state) {
        // Any slide on another row closes the open one, whatever state that slide reports.
        if (openedSlideView != null && openedSlideView != view) {
            openedSlideView.close();
        }
        if (state == 2) {
            openedSlideView = (SlideView) view;
        }
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one, so the count is 0 and later calls use that
        // new list.
        if (users == null) {
            users = new ArrayList<User>();
        }
        return users.size();
    }


    @Override
    public Object getItem(int position) {

        return users.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is just the position, so ids shift when a user is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        final FriendViewHolder friendViewHolder;
        // New rows wrap the inflated item in a SlideView and keep the holder as its tag; recycled
        // rows reuse both. The cast of convertView holds because this adapter only returns
        // SlideViews.
        if (slideView == null) {
            View itemView = inflater.inflate(R.layout.list_friend_item, null);

            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            friendViewHolder = new FriendViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(friendViewHolder);
        } else {
            friendViewHolder = (FriendViewHolder) slideView.getTag();
        }
        final User user = users.get(position);
        ImageLoaderHelper.displayAskHeadImage(context, friendViewHolder.avatar, 500, user.getAvatarUrl());
        friendViewHolder.nickname.setText(user.getNickname());
        String strSex = user.getGender();
        Analytics.trackError("strSex", "" + strSex);
        // Gender must be non-null. Any value other than male, including an empty one, shows the
        // female icon and colour.
        if (strSex.equals("male")) {
            friendViewHolder.maleIcon.setVisibility(View.VISIBLE);
            friendViewHolder.femaleIcon.setVisibility(View.GONE);
            friendViewHolder.age.setTextColor(context.getResources().getColor(R.color.man));
        } else {
            friendViewHolder.femaleIcon.setVisibility(View.VISIBLE);
            friendViewHolder.maleIcon.setVisibility(View.GONE);
            friendViewHolder.age.setTextColor(context.getResources().getColor(R.color.women));

        }
        friendViewHolder.signature.setVisibility(View.VISIBLE);
        friendViewHolder.signature.setText(user.getSignature());
        friendViewHolder.age.setText(user.getAgeText());
        // Province, city and district are joined with no separator.
        friendViewHolder.address.setText(user.getProvince() + user.getCity() + user.getDistrict());
        friendViewHolder.holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener hears of the delete before the row is removed or the server is
                // asked.
                if (deleteListener != null) {
                    deleteListener.onDelete(user);
                }

                // position is the one captured when this row was bound; the notifyDataSetChanged
                // below rebinds rows so their captured positions match the new list.
                users.remove(position);
                // The row is dropped locally at once; a failed request puts it back.
                CloudApi.removeFriend(user.getObjectId(),new ApiCallback<String>() {
                    @Override
                    public void onError(AVException exception) {
                        if (!users.contains(user)) {
                            // Re-inserts at the old position, clamped if the list has shrunk
                            // meanwhile, e.g. position 5 in a list now of 3 goes at index 3. The
                            // contains check stops a double insert.
                            users.add(Math.min(position, users.size()), user);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
                notifyDataSetChanged();

            }
        });
        return slideView;
    }

    /**
     * Looks up the row views once per SlideView; holder is the clickable area that deletes the
     * friend.
     */
    private class FriendViewHolder {

        ImageView avatar;
        ImageView maleIcon;
        ImageView femaleIcon;

        TextView nickname, signature, address, age;
        public ViewGroup holder;

        public FriendViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            maleIcon = (ImageView) view.findViewById(R.id.iv_sex_man);
            femaleIcon = (ImageView) view.findViewById(R.id.iv_sex_woman);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            signature = (TextView) view.findViewById(R.id.tv_signature);
            address = (TextView) view.findViewById(R.id.tv_adress);
            age = (TextView) view.findViewById(R.id.tv_age);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }

    }

    public interface OnDeleteListener {

        /**
         * Receives the user being deleted, before the list changes.
         */
        void onDelete(AVUser user);
    }
}
