/*
 * Shows the users who follow the current user, paging them in from the server twenty at a time. It
 * mirrors the following list: a first-page load replaces the list and caches it under "fans",
 * later pages append, and setLoadState reports the result.
 */
package im.yifei.seeu.module.user.relation;

import android.content.Context;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import util.ToastUtils;

import java.util.ArrayList;

public class FansListFragment extends BaseUserListFragment {
    /**
     * isDeletable returns false, so the base class never registers the long-press that would lead
     * here.
     */
    @Override
    protected void deleteContact(Context context, String objId, int position) {

    }

    @Override
    protected void loadUsers() {
        // For example, page 2 gives skip 20.
        params.put("skip", (page - 1) * 20);

        CloudApi2.getFollowers(params, new ApiCallback<ArrayList<User>>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
                setLoadState(2);
            }

            @Override
            public void onSuccess(ArrayList<User> users) {
                if (page == 1) {//如果是刷新，则记录联系人
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < users.size(); i++) {
                        sb.append(users.get(i).toString());
                        if (i != users.size() - 1) {//如果遍历的不是最后一个
                            sb.append("$");//用$分隔字符串
                        }
                    }
                    SeeUApplication.getInstance().appHelper.putString("fans", sb.toString());
                    FansListFragment.this.users.clear();
                }
                FansListFragment.this.users.addAll(users);
                adapter.notifyDataSetChanged();
                // An empty first page still reports success to stop the refresh; an empty later
                // page reports no more data.
                if (users.size() > 0) {
                    setLoadState(1);
                } else {//当本次加载的数据为零时
                    if (page > 1) {
                        setLoadState(3);
                    } else {
                        setLoadState(1);
                    }
                }
            }
        });
    }

    @Override
    protected boolean isDeletable() {
        return false;
    }

}
