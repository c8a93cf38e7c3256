/*
 * Provides the shared list screen for the following and follower lists. It shows cached users at
 * once, loads pages from the server through the subclass's loadUsers, and turns load results into
 * pull-to-refresh state. onCreateView reads the cache key and the cached users, and
 * onActivityCreated then builds the adapter around that same list, so subclasses must change users
 * in place rather than replace it. page is shared with subclasses: a refresh resets it to 1, a
 * load-more raises it, and a failed load-more lowers it again. Deletion is enabled only when the
 * subclass's isDeletable returns true.
 */
package im.yifei.seeu.module.user.relation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.user.adapter.FriendListAdapter;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUserListFragment extends LazyVisibleFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        MocPullToRefreshLayout.OnRefreshListener{
    protected FriendListAdapter adapter;
    View rootView;
    MocPullToRefreshLayout refreshLayout;
    protected PullableListView listView;

    protected List<User> users = new ArrayList<User>();
    private String contactsKey;        //保存联系人的key
    protected int page = 1;
    /**
     * Maps the message codes sent by setLoadState to the refresh layout: 111 and 222 finish a
     * refresh with success or failure, and 333, 444 and 555 finish a load-more with success,
     * failure or no more data.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 333: //加载更多成功
                    refreshLayout.loadMoreFinish(0);
                    break;
                case 444://加载更多失败
                    refreshLayout.loadMoreFinish(1);
                    break;
                case 555://没有更多数据
                    refreshLayout.loadMoreFinish(2);
                    break;
                case 222: //刷新失败
                    refreshLayout.refreshFinish(1);
                    break;
                case 111://刷新成功
                    refreshLayout.refreshFinish(0);
                    break;
            }
            return false;
        }
    });
    protected HashMap<String, Object> params = new HashMap<String, Object>();

    @Override
    protected void loadData() {
        File file = SeeUApplication.getInstance().appHelper.getFile(contactsKey);
        // Refreshes automatically when there is no cache file for the key or the file is at least
        // 60000 ms (one minute) old; a fresher cache is shown without a server call.
        if (file == null || System.currentTimeMillis() - file.lastModified() >= 60000) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 更新上拉刷新与下拉加载的状态
     */
    protected void setLoadState(int state) {
        // State 1 is success, 2 is failure and 3 is no more data; page decides whether a refresh
        // or a load-more is being finished.
        if (state == 1) { // 刷新加载成功
            if (page > 1) {
                handler.sendEmptyMessage(333);
            } else {
                handler.sendEmptyMessage(111);
            }
        } else if (state == 2) {//刷新加载失败
            if (page > 1) {
                handler.sendEmptyMessage(444);
                // Lowering page after a failed load-more makes the next load-more request the same
                // page again.
                page--;
            } else {
                handler.sendEmptyMessage(222);
            }
        } else if (state == 3) { // 没有更多数据
            // When there is no more data on page 1 no message is sent; subclasses report an empty
            // first page as state 1 instead.
            if (page > 1) {
                handler.sendEmptyMessage(555);
            }
        }
    }

    //删除联系人
    protected abstract void deleteContact(Context context, String objectId, final int position);

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        loadUsers();
    }

    //从网络加载用户，子类负责参数设定
    protected abstract void loadUsers();

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        page++;
        loadUsers();
    }

    //是否可删除联系人
    protected abstract boolean isDeletable();

    //读取缓存的联系人
    protected ArrayList<User> loadCachedUsers() {
        String contactStr = SeeUApplication.getInstance().appHelper.getAsString(contactsKey);
        // split drops trailing empty strings, but an empty cache gives one empty element, which
        // the check below treats as no users.
        String[] contactsKey = contactStr.split("\\$");//使用$对字符串进行分解
        ArrayList<User> users = new ArrayList<>();
        //缓存中有联系人时才解析
        if (!contactsKey[0].equals("")) {
            // A parse failure ends the loop but keeps the users parsed before it.
            try {
                for (String contact : contactsKey) {
                    users.add((User) AVObject.parseAVObject(contact));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FriendListAdapter(getActivity(), users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        if (isDeletable()) {//如果该列表可删除联系人则监听长点击事件
            listView.setOnItemLongClickListener(this);
        }
        // A fragment created with the first argument loads at once instead of waiting to become
        // visible, and marks itself as loaded.
        if (getArguments() != null && getArguments().getBoolean("first", false)) {
            loadData();
            loaded = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The contacts argument must be present, because getArguments() is read here without a
        // null check.
        contactsKey = getArguments().getString("contacts");
        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        listView = (PullableListView) rootView.findViewById(R.id.lv);
        refreshLayout = (MocPullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // users is replaced here, before onActivityCreated hands it to the adapter.
        users = loadCachedUsers();
        // A limit of 20 matches the skip step of 20 that subclasses use.
        params.put("limit", 20);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AVUser user = users.get(position);
        OtherUserActivity.start(getActivity(), user.getObjectId());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final DeleteDialog dialog = new DeleteDialog(getActivity(), "是否删除");
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read when the user confirms, from whatever row is at that position at
                // that moment.
                deleteContact(getActivity(), users.get(position).getObjectId(), position);
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }


}
