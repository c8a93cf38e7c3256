/*
 * Shows a list of users as swipeable rows, each wrapping the inflated item layout in a SlideView
 * whose revealed holder deletes that friend. A delete tap first notifies the registered
 * DeleteClickListener, then drops the row from the shared list at once and starts the server
 * delete; on error the user is put back and the error message is toasted. The adapter also acts as
 * every row's slide listener, so that one row at a time stays slid open. The delete handler calls
 * the listener without checking it, so setDeleteListener has to be called before rows can be
 * deleted.
 */
package im.yifei.seeu.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除好友adapter
 */
public class FriendAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    Context context;
    LayoutInflater inflater;
    List<User> listUser;
    /**
     * Remembers the row last reported as opened; onSlide shrinks it when a different row slides,
     * which keeps at most one row open.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private DeleteClickListener listener;

    public FriendAdapter(Context context, List<User> listUser) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listUser = listUser;
    }

    public int getCount() {
        // A null list is replaced by a new empty one here, so later getItem and getView calls work
        // on that new list and not on the caller's reference.
        if (listUser == null) {
            listUser = new ArrayList<User>();
        }
        return listUser.size();
    }

    public Object getItem(int position) {
        return listUser.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are always SlideViews built in the branch below, so the cast holds, and
        // their tag carries the ViewHolder.
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            View itemView = inflater.inflate(R.layout.list_friend_item, null);
            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            // The holder searches the SlideView for ids, so it must be built after setContentView
            // has placed itemView inside it.
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        final User user = listUser.get(position);
        ModifiedPictures.myUrlAvatar(context, holder.mImagHead, 500, user.getAvatarThumbnailUrl());
        holder.nicknameTV.setText(user.getNickname());
        String strSex = user.getGender();
        AppLog.e("strSex", strSex +"");
        // Any gender other than exactly "male", including "female" or an empty string, takes the
        // woman icon and the women colour for the age text.
        if (strSex.equals("male")) {
            holder.mImagMan.setVisibility(View.VISIBLE);
            holder.mImagWoman.setVisibility(View.GONE);
            holder.ageTV.setTextColor(context.getResources().getColor(R.color.man));
        }
        else {
            holder.mImagWoman.setVisibility(View.VISIBLE);
            holder.mImagMan.setVisibility(View.GONE);
            holder.ageTV.setTextColor(context.getResources().getColor(R.color.women));
        }

        // Both icons and the colour are set on every bind because a recycled row may carry the
        // other gender's state.
        holder.sinatureTV.setVisibility(View.VISIBLE);
        holder.sinatureTV.setText(user.getSignature());
        holder.ageTV.setText(user.getAgeText());
        // Country, province and city are concatenated with no separator between them.
        holder.adressTV.setText(user.getCountry()+user.getProvince()+user.getCity());
        // The click listener is replaced on every bind, so it always holds the user and position
        // of the row's current data.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(user);
                // The row is removed right away. If the server delete fails, the row is put back.
                listUser.remove(position);
                SeeUApiDelete.deleteFriendTask(user.getObjectId(), new AVOnApiCallBackListener<String>() {
                    @Override
                    public void onResponse(String result) {

                    }

                    @Override
                    public void onError(AVException ex) {
                        // Math.min keeps the insert index within 0..size. For example, if the list
                        // shrank to 3 items while the request was pending and position was 5, the
                        // user is appended at index 3.
                        listUser.add(Math.min(position, listUser.size()), user);
                        notifyDataSetChanged();
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Runs straight after the request is started, so the list redraws without the row
                // before the server answers.
                notifyDataSetChanged();
            }
        });
        return slideView;
    }

    public void setDeleteListener(DeleteClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSlide(View view, int status) {

        // A slide event from any other row closes the previously opened row, whatever the new
        // status is.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // status 2: the item has been slid open
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    private class ViewHolder {
        ImageView mImagHead;
        ImageView mImagMan;
        ImageView mImagWoman;
        TextView nicknameTV;
        TextView sinatureTV;
        TextView ageTV;
        TextView adressTV;
        public ViewGroup deleteHolder;

        public ViewHolder(View v) {
            mImagHead = (ImageView) v.findViewById(R.id.avatar);
            mImagMan = (ImageView) v.findViewById(R.id.iv_sex_man);
            mImagWoman = (ImageView) v.findViewById(R.id.iv_sex_woman);
            nicknameTV = (TextView) v.findViewById(R.id.tv_nickname);
            sinatureTV = (TextView) v.findViewById(R.id.tv_signature);
            adressTV = (TextView) v.findViewById(R.id.tv_adress);
            ageTV = (TextView) v.findViewById(R.id.tv_age);
            deleteHolder = (ViewGroup) v.findViewById(R.id.holder);
        }
    }

    public interface DeleteClickListener {
        /**
         * FriendAdapter passes its User objects here, so User is assignable to AVUser.
         */
        void click(AVUser user);
    }


}
