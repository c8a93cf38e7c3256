/*
 * Binds a list of User records into a RecyclerView, showing any record flagged isFooter as a
 * load-more footer from its own layout instead of a profile card. getItemViewType gives footer
 * items the view type 10086, and onCreateViewHolder turns that type into a MyHolder around the
 * footer layout while other types go to the base adapter. fillData then fills whichever kind of
 * row was bound. Profile rows show avatar, nickname, gender icon, age, optional signature and a
 * time line whose text and icon depend on the static TYPE, which is shared by every instance.
 */
package im.yifei.seeu.module.common.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

public class SquareAdapter extends BGARecyclerViewAdapter<User> {
    /**
     * Kept because the footer holder is built here and its base constructor needs the
     * RecyclerView.
     */
    private RecyclerView recyclerView;

    /**
     * Static, so setting it changes every SquareAdapter at once; fillData reads it on each bind,
     * where "activeTime" shows the last update time and "videoTime" shows the video chat duration.
     */
    public static String TYPE = "activeTime";
    public SquareAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
        this.recyclerView = recyclerView;
    }
    @Override
    public BGARecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 10086 must match the value returned by getItemViewType; the footer holder gets no click
        // or long-click listener.
        if (viewType == 10086) {
            return new MyHolder(recyclerView,LayoutInflater.from(parent.getContext()).inflate(R.layout.xlistview_footer, parent, false),null,null);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chosen per item, so a footer can sit at any position the data puts it.
        if (getItem(position).isFooter) {
            return 10086;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, User user) {
        if(!user.isFooter){
            ImageView mImagHead = bgaViewHolderHelper.getView(R.id.avatar);
            ImageView mImagMan = bgaViewHolderHelper.getView(R.id.iv_sex_man);
            ImageView mImagWoman = bgaViewHolderHelper.getView(R.id.iv_sex_woman);
            TextView nicknameTV = bgaViewHolderHelper.getView(R.id.tv_nickname);
            TextView videoTimeTV = bgaViewHolderHelper.getView(R.id.tv_time);
            TextView ageTV = bgaViewHolderHelper.getView(R.id.tv_age);
            TextView signatureTV = bgaViewHolderHelper.getView(R.id.tv_signature);
            ModifiedPictures.myUrlAvatar(mImagHead.getContext(),mImagHead, 500, user.getAvatarThumbnailUrl());
            nicknameTV.setText(user.getString("nickname"));
            // Any gender other than "male" takes the second branch, with the woman icon and red
            // age text.
            if(user.getString("gender").equals("male")){
                // Both icons are set on every bind because recycled holders keep the state of the
                // last user shown.
                mImagMan.setVisibility(View.VISIBLE);
                mImagWoman.setVisibility(View.GONE);
                ageTV.setTextColor(ageTV.getContext().getResources().getColor(R.color.green));
            }else{
                mImagWoman.setVisibility(View.VISIBLE);
                mImagMan.setVisibility(View.GONE);
                ageTV.setTextColor(ageTV.getContext().getResources().getColor(R.color.red));
            }
            // Visibility is set in both branches so a recycled row never keeps a previous user's
            // signature.
            if(!user.has("signature")){
                signatureTV.setVisibility(View.GONE);
            }else{
                signatureTV.setVisibility(View.VISIBLE);
                signatureTV.setText(user.getString("signature"));
            }
            // The age text is only written when a birthday is stored.
            if(user.has("birthday")){
                ageTV.setText(user.getAgeText());
            }
            // The padding is read before the icon is swapped and written back afterward, so the
            // time text keeps the same padding on every bind.
            int padding[] = new int[]{videoTimeTV.getPaddingLeft(), videoTimeTV.getPaddingTop(), videoTimeTV.getPaddingRight(), videoTimeTV.getPaddingBottom()};
            Drawable nav_up = null;
            if(TYPE.equals("activeTime")){
                nav_up = videoTimeTV.getContext().getResources().getDrawable(R.drawable.iv_square_last_login_time);
                videoTimeTV.setText(DateUtils.getTimeFormatText(user.getUpdatedAt()));
            }else if(TYPE.equals("videoTime")){
                nav_up = videoTimeTV.getContext().getResources().getDrawable(R.drawable.iv_set_talked_people);
                videoTimeTV.setText(DateUtils.getTimeLong(user.getVideoChatDuration()));
            }
            videoTimeTV.setPadding(padding[0],padding[1],padding[2],padding[3]);
            // setCompoundDrawables draws a drawable at its current bounds, so they are set here
            // from its minimum size first.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            videoTimeTV.setCompoundDrawables(nav_up, null, null, null);
        }else{
            // While more data is expected the footer shows the progress bar and a loading hint;
            // otherwise the bar goes INVISIBLE, keeping its space, and a no-more hint is shown.
            if(user.hasMore){
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar,View.VISIBLE);
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview,"正在加载...");
            }else{
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar,View.INVISIBLE);
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview,"暂无更多");
            }
        }
    }
    /**
     * Passes straight through to the base holder, so the footer view can be wrapped without the
     * base adapter's item layout.
     */
    class MyHolder extends BGARecyclerViewHolder {
        public MyHolder(RecyclerView recyclerView, View itemView,BGAOnRVItemClickListener onRVItemClickListener,BGAOnRVItemLongClickListener onRVItemLongClickListener) {
            super(recyclerView, itemView, onRVItemClickListener, onRVItemLongClickListener);
        }
    }
}
