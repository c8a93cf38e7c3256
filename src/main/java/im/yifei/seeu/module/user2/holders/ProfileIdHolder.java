/*
 * Shows a user's numeric userId field and signature, reading the signed-in user's instance when
 * the ids match.
 */
package im.yifei.seeu.module.user2.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;

public class ProfileIdHolder extends RecyclerView.ViewHolder {
    public ProfileIdHolder(View view, User user) {
        super(view);

        // With this swap, one's own profile shows the values held on the current-user object.
        user = user.getObjectId().equals(User.getCurrentUser().getObjectId())
                ? User.getCurrentUser()
                : user;

        TextView userIdView = (TextView) view.findViewById(R.id.userId);
        userIdView.setText(user.getInt("userId") + "");

        TextView signatureView = (TextView) view.findViewById(R.id.signature);
        signatureView.setText(user.getSignature());
    }
}
