/*
 * Shows a user's integer userId field and signature, preferring the cached current user when the
 * object ids match. It binds once in the constructor and handles no clicks.
 */
package im.yifei.seeu.module.user2.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;

/**
 * 用户Id号,签名部分
 */
public class IdSignatureHolder extends RecyclerView.ViewHolder {

    public IdSignatureHolder(View itemView, User user) {
        super(itemView);

        if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
            user = User.getCurrentUser();
        }

        TextView mUserId = (TextView) itemView.findViewById(R.id.userId);
        // userId is a separate integer field read by key, not the object id used in the comparison
        // above.
        mUserId.setText(user.getInt("userId") + "");
        TextView mSignature = (TextView) itemView.findViewById(R.id.signature);
        mSignature.setText(user.getSignature());
    }
}
