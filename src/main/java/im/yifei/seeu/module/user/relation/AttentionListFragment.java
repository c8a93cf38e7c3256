/*
 * Shows the users the current user follows, pages them in from the server twenty at a time, and
 * lets a long-press unfollow one. A first-page load replaces the list and caches it as $-joined
 * strings under "attentions"; later pages append. Each load ends with a call to setLoadState so
 * the base class can finish the pull-to-refresh animation.
 */
package im.yifei.seeu.module.user.relation;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import util.ToastUtils;

import java.util.ArrayList;

public class AttentionListFragment extends BaseUserListFragment {
    @Override
    protected void deleteContact(final Context context, String objId, final int position) {
        // The user object is captured now, so the success callback removes that object even if the
        // list shifts before the server answers.
        final Object target = users.get(position);
        CloudApi3.unfollow(objId, new ApiCallback<String>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(String model) {
                ToastUtils.showShort(getActivity(), "删除成功");
                // The row is removed locally only after the server confirms the unfollow. The
                // user is the one captured when the row was long-pressed.
                users.remove(target);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                // Broadcasts getcontacts so that other receivers can reload contacts after the
                // change.
                intent.setAction("getcontacts");
                context.sendBroadcast(intent);
            }
        });


    }

    @Override
    protected void loadUsers() {
        // skip advances by the page size that the base class sets as limit; for example, page 3
        // gives skip 40.
        params.put("skip", (page - 1) * 20);
        CloudApi2.getFollowees(params, new ApiCallback<ArrayList<User>>() {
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
                    SeeUApplication.getInstance().appHelper.putString("attentions", sb.toString());
                    AttentionListFragment.this.users.clear();
                }
                AttentionListFragment.this.users.addAll(users);
                adapter.notifyDataSetChanged();
                // An empty first page still counts as success so the refresh stops; an empty later
                // page reports that there is no more data.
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
        return true;
    }
}
