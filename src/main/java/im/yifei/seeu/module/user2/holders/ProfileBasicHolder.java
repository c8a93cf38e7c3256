/*
 * Binds a profile's nickname, birthday and signature to text fields and turns taps on their areas
 * into editor screens, plus a link to a longer video list. The constructor first hides that link
 * when there are fewer than eight videos. It then swaps in the signed-in user's instance if the
 * ids match. bindUser writes the three fields from whatever user it is given.
 */
package im.yifei.seeu.module.user2.holders;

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
import util.DateUtils2;

/**
 * 基本信息：
 * nickname, birthday, signature, video more
 */
public class ProfileBasicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    Context context;

    // basic fields
    TextView nicknameView;
    TextView birthdayView;
    TextView signatureView;

    // video more
    TextView videoMoreView;
    User user;

    public ProfileBasicHolder(View view, User user) {
        super(view);
        context = view.getContext();

        videoMoreView = (TextView) view.findViewById(R.id.videoMore);
        // This check uses the passed user before the swap below, so the video count comes from
        // that object.
        if (user.getVideos().size() < 8) {
            videoMoreView.setVisibility(View.GONE);
            videoMoreView.setClickable(false);
        }
        user = (user.getObjectId().equals(User.getCurrentUser().getObjectId())
                ? User.getCurrentUser()
                : user);
        this.user = user;

        // load basic fields and setup listener
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        signatureView = (TextView) view.findViewById(R.id.signature);
        bindUser(user);
        view.findViewById(R.id.nicknameArea).setOnClickListener(this);
        view.findViewById(R.id.birthdayArea).setOnClickListener(this);
        view.findViewById(R.id.signatureArea).setOnClickListener(this);
        videoMoreView.setOnClickListener(this);
    }

    /**
     * Can be called again to refresh the three fields; it does not change the stored user that the
     * video link uses.
     */
    public void bindUser(User user) {
        nicknameView.setText(user.getNickname());
        birthdayView.setText(DateUtils2.formatDay(user.getBirthday()));
        signatureView.setText(user.getSignature());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nicknameArea:
                // The editors are prefilled from the signed-in user, not from the stored user.
                UpdateNicknameActivity.start(context, User.getCurrentUser().getNickname());
                break;
            case R.id.birthdayArea:
                UpdateAgeActivity.start(context);
                break;
            case R.id.signatureArea:
                UpdateSignatureActivity.start(context, User.getCurrentUser().getSignature());
                break;
            case R.id.videoMore:
                // Passes the stored user and true to the video list screen.
                MoreVideoActivity.start(context, user, true);
                break;
        }
    }
}
