/*
 * Shows the users the current user follows, fetched page by page through SeeUApiGet.getFollowee,
 * and removes a row through SeeUApiPost.cancelAttentionTask. Paging state, the shared userList and
 * adapter, and the refresh-finish signalling all come from ContactsFragment; this subclass
 * supplies only the request and the delete call.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.utils.NotificationsUtil;

import java.util.ArrayList;

public class AttentionFragment extends ContactsFragment {

    @Override
    protected void getFriendListTask() {
        // Turns the 1-based page into an offset, so page 3 with LIMIT 20 gives skip 40. The limit
        // itself was put into params in onCreateView.
        params.put("skip", (page - 1) * LIMIT);
        SeeUApiGet.getFollowee(params, new AVOnApiCallBackListener<ArrayList<User>>() {

            @Override
            public void onResponse(ArrayList<User> result) {
                // Only the first page is cached, as each user's toString joined with "$", the
                // separator getCacheFriendListTask splits on. The list is then cleared so a
                // refresh replaces the rows instead of appending to them.
                if(page == 1){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < result.size(); i++) {
                        stringBuilder.append(result.get(i).toString());
                        if(i != result.size() - 1){
                            stringBuilder.append("$");
                        }
                    }
                    SeeUApplication.getInstance().appHelper.putString("attentions",stringBuilder.toString());
                    userList.clear();
                }
                userList.addAll(result);
                adapter.notifyDataSetChanged();
                // An empty later page reports no more data (type 3), while an empty first page
                // still reports type 1, so the refresh ends normally with an empty list.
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
                // On a page past 1, type 2 also steps page back by one, so the next load-more asks
                // for the same offset again.
                loadDone(2);
            }
        });
    }

    @Override
    protected void deleteFriendTask(final Context context,String contact_id, final int position) {
        final User target = userList.get(position);
        SeeUApiPost.cancelAttentionTask( contact_id, new AVOnApiCallBackListener<String>() {

            @Override
            public void onResponse(String result) {
                NotificationsUtil.showShort(getActivity(), "删除成功");
                // target is the row's user, taken when the delete was requested.
                userList.remove(target);
                adapter.notifyDataSetChanged();
                // Sends the getcontacts action to any receiver registered for it.
                Intent intent = new Intent();
                intent.setAction("getcontacts");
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
