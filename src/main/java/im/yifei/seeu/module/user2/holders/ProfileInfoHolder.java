/*
 * Fills a profile's detail row: an age badge styled by sex, a constellation text from the
 * birthday, the chat price, location and last login time. For the signed-in user it reads the
 * current-user instance instead of the passed one.
 */
package im.yifei.seeu.module.user2.holders;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.util.ConstellationUtils;
import util.DateUtils2;

public class ProfileInfoHolder extends RecyclerView.ViewHolder {

    public ProfileInfoHolder(View view, User user) {
        super(view);

        user = User.getCurrentUser().getObjectId().equals(user.getObjectId())
                ? User.getCurrentUser()
                : user;

        TextView ageTV = (TextView) view.findViewById(R.id.ageTV);
        TextView horoscopeTV = (TextView) view.findViewById(R.id.horoscopeTV);
        TextView priceTV = (TextView) view.findViewById(R.id.priceTV);
        TextView addressTV = (TextView) view.findViewById(R.id.addressTV);
        TextView lastLoginTV = (TextView) view.findViewById(R.id.lastLoginTV);

        setupSexBadge(ageTV, user);

        horoscopeTV.setText(ConstellationUtils.getConstellation(user.getBirthday()));
        // A price of 0 shows the free label; otherwise it shows points per minute, so 30 gives
        // "30u币/分钟".
        priceTV.setText(user.getChatPoints() == 0 ? "免费" : user.getChatPoints() + "u币/分钟");
        // Province and city are joined with no separator.
        addressTV.setText(user.getProvince() + user.getCity());
        lastLoginTV.setText(DateUtils2.formatUnixTime(user.getLastLoginTime()));
    }

    /**
     * Males get the green frame and man icon, and everyone else the red frame and woman icon. The
     * age text and saved padding are set after the branch, so they apply either way.
     */
    private void setupSexBadge(TextView ageTV, User user) {
        // 补回 padding，否则会因为 setBackgroundResource 而丢失
        int[] ps = {
                ageTV.getPaddingLeft(),
                ageTV.getPaddingTop(),
                ageTV.getPaddingRight(),
                ageTV.getPaddingBottom()};

        Resources resources = ageTV.getContext().getResources();

        if (user.isMale()) {
            ageTV.setBackgroundResource(R.drawable.frame_round_green_small);
            Drawable drawable = resources.getDrawable(R.drawable.iv_sex_man_icon);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ageTV.setCompoundDrawables(drawable, null, null, null);
        } else {
            ageTV.setBackgroundResource(R.drawable.frame_round_red_small);
            Drawable drawable = resources.getDrawable(R.drawable.iv_sex_woman_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ageTV.setCompoundDrawables(drawable, null, null, null);
        }
        ageTV.setText(user.getAgeText());
        ageTV.setPadding(ps[0], ps[1], ps[2], ps[3]);
    }

}
