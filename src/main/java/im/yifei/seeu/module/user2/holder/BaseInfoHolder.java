/*
 * Shows the nickname, birthday and signature rows of a profile, and routes taps on each row and on
 * the more-videos control to the screens that change them. The displayed user is swapped for the
 * cached current user when the ids match. refresh can be called again later with a newer User to
 * redraw the three fields. The tap targets always act on the current user, whichever user was
 * displayed.
 */
package im.yifei.seeu.module.user2.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.activity.UpdateAgeActivity;
import im.yifei.seeu.module.user.activity.UpdateNicknameActivity;
import im.yifei.seeu.module.user.activity.UpdateSignatureActivity;
import im.yifei.seeu.module.user2.MoreVideoActivity;
import im.yifei.seeu.utils.DateUtils;

public class BaseInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Context context;

    TextView mNickname;
    TextView mBirthday;
    TextView mSignature;

    public BaseInfoHolder(View itemView, User user) {
        super(itemView);
        context = itemView.getContext();

        if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
            user = User.getCurrentUser();
        }

        mNickname = (TextView) itemView.findViewById(R.id.nickname);
        mBirthday = (TextView) itemView.findViewById(R.id.birthday);
        mSignature = (TextView) itemView.findViewById(R.id.signature);

        refresh(user);

        // All four areas share this holder as their listener, and onClick tells them apart by view
        // id.
        itemView.findViewById(R.id.nicknameArea).setOnClickListener(this);
        itemView.findViewById(R.id.birthdayArea).setOnClickListener(this);
        itemView.findViewById(R.id.signatureArea).setOnClickListener(this);
        itemView.findViewById(R.id.videoMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nicknameArea:
                // 用户名修改
                UpdateNicknameActivity.start(context, User.getCurrentUser().getNickname());
                break;
            case R.id.birthdayArea:
                //年龄修改
                UpdateAgeActivity.start(context);
                break;
            case R.id.signatureArea:
                //签名档修改
                UpdateSignatureActivity.start(context, User.getCurrentUser().getSignature());
                break;
            case R.id.videoMore:
                // Opens the current user's video list with the flag set to true.
                MoreVideoActivity.start(context, User.getCurrentUser(), true);
                break;
        }
    }

    /**
     * 更新界面
     */
    public void refresh(User user) {
        // Only reads the user, so callers holding an updated profile can pass it here to redraw
        // without rebuilding the holder; the birthday is formatted by DateUtils.toString.
        mNickname.setText(user.getNickname());
        mBirthday.setText(DateUtils.toString(user.getBirthday()));
        mSignature.setText(user.getSignature());
    }
}
