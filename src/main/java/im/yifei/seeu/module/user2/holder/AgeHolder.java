/*
 * Fills a user-info row with an age badge, constellation, chat price, region and last-update time,
 * all in the constructor. If the passed user has the same object id as the logged-in user, the
 * cached current user is read instead, so one's own profile shows the locally held copy. The badge
 * background and its left icon depend on isMale. Its padding is saved before the background swap
 * and restored afterwards.
 */
package im.yifei.seeu.module.user2.holder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.Utils.HoroscopeUtils;
import im.yifei.seeu.utils.DateUtils;

/**
 * 用户基本信息部分
 * 星座,价格信息
 */
public class AgeHolder extends RecyclerView.ViewHolder {

    public AgeHolder(View itemView, User user) {
        super(itemView);

        // Object ids are compared, not references, so the current-user instance is picked whenever
        // both describe the same account.
        if (User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
            user = User.getCurrentUser();
        }


        TextView mAge = (TextView) itemView.findViewById(R.id.ageTV);
        TextView mHoroscope = (TextView) itemView.findViewById(R.id.horoscopeTV);
        TextView mPrice = (TextView) itemView.findViewById(R.id.priceTV);
        TextView mAddress = (TextView) itemView.findViewById(R.id.addressTV);
        TextView mLastLogin = (TextView) itemView.findViewById(R.id.lastLoginTV);

        // 加载数据
        initAgeInfo(mAge, user);
        mHoroscope.setText(HoroscopeUtils.getConstellation(user.getBirthday()));
        // A chat price of 0 shows the fixed free label; any other value, e.g. 5, becomes "5u币/分钟".
        mPrice.setText(user.getChatPoints() == 0 ? "免费" : (user.getChatPoints() + "u币/分钟"));
        // Province and city are joined with no separator between them.
        mAddress.setText(user.getProvince() + user.getCity());
        mLastLogin.setText(DateUtils.getTimeFormatText(user.getUpdatedAt()));
    }

    private void initAgeInfo(TextView mAge, User user) {
        // Padding is captured first because setting a background resource can replace the view's
        // padding with the drawable's own; the last step puts these saved values back.
        int[] normalPaddis = new int[]{mAge.getPaddingLeft(), mAge.getPaddingTop(), mAge.getPaddingRight(), mAge.getPaddingBottom()};
        Resources resources = mAge.getContext().getResources();
        if (user.isMale()) {
            mAge.setBackgroundResource(R.drawable.frame_round_green_small);
            Drawable drawable = resources.getDrawable(R.drawable.iv_sex_man_icon);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mAge.setCompoundDrawables(drawable, null, null, null);
        } else {
            mAge.setBackgroundResource(R.drawable.frame_round_red_small);
            Drawable drawable = resources.getDrawable(R.drawable.iv_sex_woman_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mAge.setCompoundDrawables(drawable, null, null, null);
        }
        mAge.setText(user.getAgeText());
        mAge.setPadding(normalPaddis[0], normalPaddis[1], normalPaddis[2], normalPaddis[3]);
    }

}
