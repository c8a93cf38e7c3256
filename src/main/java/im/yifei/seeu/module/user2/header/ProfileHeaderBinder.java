/*
 * Fills a profile header's nickname and avatar from a user, and does nothing for a null user.
 */
package im.yifei.seeu.module.user2.header;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.ImageLoaderHelper;

public class ProfileHeaderBinder {
    public ProfileHeaderBinder(View view, User user) {
        if (user == null) {
            return;
        }

        // For the signed-in user the current-user instance is read instead of the passed copy, so
        // the header shows the fields held on that object.
        user = User.getCurrentUser().getObjectId().equals(user.getObjectId())
                ? User.getCurrentUser()
                : user;

        TextView nickNameView = (TextView) view.findViewById(R.id.nickname);
        nickNameView.setText(user.getNickname());

        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        ImageLoaderHelper.displayImage(avatarView, user.getAvatarUrl());
    }

}
