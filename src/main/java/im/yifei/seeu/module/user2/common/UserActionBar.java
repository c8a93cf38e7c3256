/*
 * Fills a profile action bar with a user's nickname and avatar thumbnail. When the given user is
 * the logged-in one, the locally held current user is shown instead. A null user leaves the bar
 * untouched.
 */
package im.yifei.seeu.module.user2.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.tool.ModifiedPictures;

public class UserActionBar {

    public UserActionBar(View rootView, User user) {


        if (user != null) {
            // Swaps in the current-user object for one's own profile, so fields held locally take
            // precedence over the passed copy.
            if (User.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                user = User.getCurrentUser();
            }

            TextView mNickname = (TextView) rootView.findViewById(R.id.nickname);
            mNickname.setText(user.getNickname());
            ImageView mAvatar = (ImageView) rootView.findViewById(R.id.avatar);
            ModifiedPictures.load(mAvatar, user.getAvatarThumbnailUrl());
        }

    }

}
