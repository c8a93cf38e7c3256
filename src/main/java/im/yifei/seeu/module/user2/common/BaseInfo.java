/*
 * Fills a profile's base-info block from a User: age, star sign, chat price, location and
 * last-seen time. init finds each TextView under the given root and writes its text. initAgeInfo
 * also styles the age badge by sex, with a green or red frame and a matching icon. The root view
 * must contain every listed view id.
 */
package im.yifei.seeu.module.user2.common;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.Utils.HoroscopeUtils;
import im.yifei.seeu.utils.DateUtils;

public class BaseInfo {
    public static void init(View rootView, User user) {
        TextView mAge = (TextView) rootView.findViewById(R.id.ageTV);
        TextView mHoroscope = (TextView) rootView.findViewById(R.id.horoscopeTV);
        TextView mPrice = (TextView) rootView.findViewById(R.id.priceTV);
        TextView mAddress = (TextView) rootView.findViewById(R.id.addressTV);
        TextView mLastLogin = (TextView) rootView.findViewById(R.id.lastLoginTV);

        initAgeInfo(mAge, user);
        mHoroscope.setText(HoroscopeUtils.getConstellation(user.getBirthday()));
        // A chat price of zero shows the free label; otherwise the point count is followed by the
        // currency suffix, so 30 becomes "30u币".
        mPrice.setText(user.getChatPoints() == 0 ? "免费" : user.getChatPoints() + "u币");
        // Province and city are joined with no separator.
        mAddress.setText(user.getProvince() + user.getCity());
        // The last-login text is derived from the user record's update time.
        mLastLogin.setText(DateUtils.getTimeFormatText(user.getUpdatedAt()));
    }

    private static void  initAgeInfo(TextView age, User user) {
        // Saves the padding first, because setting a background drawable can replace the view's
        // padding with the drawable's own. The last line restores it.
        int[] padding = new int[]{age.getPaddingLeft(), age.getPaddingTop(), age.getPaddingRight(), age.getPaddingBottom()};
        Resources resources = age.getContext().getResources();
        if (user.isMale()) {
            age.setBackgroundResource(R.drawable.frame_round_green_small);
            age.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.iv_sex_man_icon), null, null, null);
        } else {
            age.setBackgroundResource(R.drawable.frame_round_red_small);
            age.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.iv_sex_woman_icon), null, null, null);
        }
        age.setText(user.getAgeText());
        age.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }
}
