/*
 * Shows the users who follow the current user, fetched page by page through
 * SeeUApiGet.getFollower. Paging, caching and finish signalling are shared with ContactsFragment,
 * and the rows here cannot be deleted.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Context;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.utils.NotificationsUtil;

import java.util.ArrayList;

public class FansFragment extends ContactsFragment {


    @Override
    protected void getFriendListTask() {
        // Offset from the 1-based page: page 2 with LIMIT 20 skips 20.
        params.put("skip", (page - 1) * LIMIT);
        SeeUApiGet.getFollower(params, new AVOnApiCallBackListener<ArrayList<User>>() {
            @Override
            public void onResponse(ArrayList<User> result) {
                // A page-1 load rewrites the "fans" cache string and clears the list before the
                // new rows are added.
                if (page == 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < result.size(); i++) {
                        stringBuilder.append(result.get(i).toString());
                        if (i != result.size() - 1) {
                            stringBuilder.append("$");
                        }
                    }
                    SeeUApplication.getInstance().appHelper.putString("fans", stringBuilder.toString());
                    userList.clear();
                }
                userList.addAll(result);
                adapter.notifyDataSetChanged();
                // An empty later page means no more data (type 3); an empty first page still ends
                // the refresh as type 1.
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
                loadDone(2);
            }
        });


    }

    @Override
    protected void deleteFriendTask(Context context,String contact_id, final int position) {
    }

    @Override
    protected boolean canDelete() {
        // Returning false keeps the long-click listener off, so deleteFriendTask is never called
        // for this fragment.
        return false;
    }


}
