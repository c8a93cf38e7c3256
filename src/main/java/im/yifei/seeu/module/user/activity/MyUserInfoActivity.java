/*
 * Routes a tap on a user to a profile screen. The current user's own id opens NewPersonalActivity;
 * any other id opens OtherUserActivity with that id in the userid extra. The longer overload also
 * passes the already-known avatar, nickname, age, gender and signature to the other-user screen;
 * for one's own profile these are not passed.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;

public class MyUserInfoActivity extends BaseActivity {
    /**
     * userId must be non-null because equals is called on it. context must be an Activity, since
     * it is cast to set the transition.
     */
    public static void startUserInfo(Context context, String userId){
        Intent intent;
        if(userId.equals(User.getCurrentUser().getObjectId())){
            intent = new Intent(context,NewPersonalActivity.class);
        }else {
            intent = new Intent(context,OtherUserActivity.class);
            intent.putExtra("userid",userId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.normal_in_from_right,R.anim.normal_out_to_left);
    }

    public static void startUserInfo(Context context,String userId,String avatar,String nickname,String age,String sex,String sign){
        Intent intent;
        if(userId.equals(User.getCurrentUser().getObjectId())){
            intent = new Intent(context,NewPersonalActivity.class);
        }else {
            intent = new Intent(context,OtherUserActivity.class);
            intent.putExtra("userid",userId);
            intent.putExtra("avatarUrl",avatar);
            intent.putExtra("username",nickname);
            intent.putExtra("age",age);
            intent.putExtra("gender",sex);
            intent.putExtra("signature",sign);
        }
        // Unlike the short overload, this one also keeps the profile out of the recent-tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.normal_in_from_right,R.anim.normal_out_to_left);
    }

}
