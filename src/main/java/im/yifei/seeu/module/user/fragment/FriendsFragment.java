/*
 * Shows the current user's friends, fetched page by page through SeeUApiGet.getFriends. A friend
 * is removed through SeeUApiDelete.deleteFriendTask after the long-press confirmation in
 * ContactsFragment. Paging, the shared list and the finish signalling come from the base class.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.NotificationsUtil;

import java.util.ArrayList;

public class FriendsFragment extends ContactsFragment {

    @Override
    protected void getFriendListTask() {
        // skip is (page - 1) * LIMIT, so page 1 gives 0 and page 3 gives 40.
        params.put("skip", (page - 1) * LIMIT);
        SeeUApiGet.getFriends(params, new AVOnApiCallBackListener<ArrayList<User>>() {

            @Override
            public void onResponse(ArrayList<User> result) {
                // A page-1 load caches the users under "friends" as toString values joined by "$",
                // then clears the list so a refresh replaces rows rather than appending them.
                if (page == 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < result.size(); i++) {
                        stringBuilder.append(result.get(i).toString());
                        if (i != result.size() - 1) {
                            stringBuilder.append("$");
                        }
                    }
                    SeeUApplication.getInstance().appHelper.putString("friends", stringBuilder.toString());
                    userList.clear();
                }
                userList.addAll(result);
                adapter.notifyDataSetChanged();
                if (result.size() > 0) {
                    loadDone(1);
                } else if (page > 1) {
                    loadDone(3);
                } else {
                    loadDone(1);// 后台没数据
                }
            }

            @Override
            public void onError(AVException e) {
                NotificationsUtil.newShow(e);
                // Type 2 ends the gesture and, past page 1, steps page back so the same page is
                // retried.
                loadDone(2);
            }
        });
    }

    @Override
    protected void deleteFriendTask(final Context context,String contact_id, final int position) {
      // The list can be refreshed while the delete is in flight, so the row is removed later by
      // object rather than by position, which leaves the other rows untouched.
      final User target = userList.get(position);
      SeeUApiDelete.deleteFriendTask(contact_id, new AVOnApiCallBackListener<String>() {
          @Override
          public void onResponse(String result) {
              AppLog.e("删除返回数据", result + "");
              NotificationsUtil.showShort(context, "删除成功");
              // target is the row's user, taken when the delete was requested.
              userList.remove(target);
              adapter.notifyDataSetChanged();
              Intent intent = new Intent();
              intent.setAction("getcontacts");
              // Sends the getcontacts action to any receiver registered for it.
              context.sendBroadcast(intent);
          }

          @Override
          public void onError(AVException error) {
              NotificationsUtil.newShow(error);
          }
      });

    }

    @Override
    protected boolean canDelete() {
        return true;
    }

}
