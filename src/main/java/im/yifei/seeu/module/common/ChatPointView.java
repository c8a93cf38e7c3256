/*
 * Fills the chat-price label in the given view from the user's chat points: zero shows the free
 * text with the layout's own color and background, and any other value shows the points per minute
 * in white with the background removed.
 */
package im.yifei.seeu.module.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.tool.PixTool;

public class ChatPointView {

    public static void init(Context mContext, View mContextView, User mUser) {
        TextView mChatPoint = (TextView) mContextView.findViewById(R.id.chatPoint);
        int chatPoint = mUser.getChatPoints();
        int[] padding = new int[]{
                mChatPoint.getPaddingLeft(), mChatPoint.getPaddingTop(),
                mChatPoint.getPaddingRight(), mChatPoint.getPaddingBottom()};
        int size = PixTool.dip2px(mContext, 14);
        if (chatPoint == 0) {
            mChatPoint.setText("免费");
        } else {
            // For 3 points the label reads "3U币 / 分钟".
            mChatPoint.setText(chatPoint + "U币 / 分钟");
            mChatPoint.setTextColor(mContext.getResources().getColor(R.color.white));
            mChatPoint.setBackgroundResource(0);
        }
    }
}
