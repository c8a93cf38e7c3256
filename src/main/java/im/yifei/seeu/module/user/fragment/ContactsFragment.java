/*
 * Base list screen for a user's contacts: a pull-to-refresh list backed by userList, seeded from a
 * cached string and reloaded from the server by subclasses. Pull-down resets page to 1 and
 * load-more increments it, and each then calls the subclass's getFriendListTask. That method's
 * callbacks report back through loadDone, which posts a code to myHandler to end the refresh or
 * load-more gesture. A long press asks for confirmation and hands the row to deleteFriendTask, but
 * only when canDelete is true; a tap opens that user's profile.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.dialog.MyDialog;
import im.yifei.seeu.module.user.adapter.FriendAdapter;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContactsFragment extends DelayFragment implements
		AdapterView.OnItemLongClickListener, MocPullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	public static final String EXTRA_FIRST = "first";// 是否立即加载
	protected static final int LIMIT = 20;
	/**
	 * After onActivityCreated, subclasses change this list in place rather than reassigning it, so
	 * the list handed to FriendAdapter stays the one the rows are read from.
	 */
	protected List<User> userList = new ArrayList<User>();
	protected FriendAdapter adapter;
	protected int page = 1;
	protected PullableListView plv;
	MocPullToRefreshLayout ptrl;
	View v;
	private String key;
	/**
	 * Maps loadDone's codes onto the layout: 111 and 222 end a refresh with 0 or 1, and 333, 444
	 * and 555 end a load-more with 0, 1 or 2.
	 */
	protected Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				ptrl.refreshFinish(0);
				break;
			case 222:
				ptrl.refreshFinish(1);
				break;
			case 333:
				ptrl.loadmoreFinish(0);
				break;
			case 444:
				ptrl.loadmoreFinish(1);
				break;
			case 555:
				ptrl.loadmoreFinish(2);
				break;
			}
			return false;
		}
	});
	protected HashMap<String, Object> params = new HashMap<String, Object>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		key = getArguments().getString("contacts");
		v = inflater.inflate(R.layout.fragment_common_list, container, false);
		plv = (PullableListView) v.findViewById(R.id.lv);
		ptrl = (MocPullToRefreshLayout) v.findViewById(R.id.refresh_view);
		// Swaps in the cached users before onActivityCreated builds the adapter on this list, so
		// cached rows appear before any request returns.
		userList = getCacheFriendListTask();

		params.put("limit", LIMIT);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new FriendAdapter(getActivity(), userList);
		plv.setAdapter(adapter);
		plv.setOnItemClickListener(this);
		ptrl.setOnRefreshListener(this);
		// Fragments that cannot delete get no long-click listener, so onItemLongClick and
		// deleteFriendTask are never reached for them.
		if (canDelete())
			plv.setOnItemLongClickListener(this);
		boolean isFirst = false;
		if (getArguments() != null) {
			isFirst = getArguments().getBoolean(EXTRA_FIRST, false);
		}
		if (isFirst) {
			handle();
			mHasLoadedOnce = true; // 标记一下
		}

	}

	protected abstract void getFriendListTask();

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final MyDialog myDialog = new MyDialog(getActivity(), "是否删除");
		myDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		}).setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteFriendTask(getActivity(), userList.get(position)
						.getObjectId(), position);
				myDialog.dismiss();
			}
		});
		myDialog.show();
		// Returning true consumes the long press.
		return true;
	}

	protected abstract void deleteFriendTask(Context context,
			String contact_id, int position);

	protected abstract boolean canDelete();

	protected ArrayList<User> getCacheFriendListTask() {
		String cache = SeeUApplication.getInstance().appHelper.getAsString(key);
		// Splits on an escaped dollar sign because "$" is special in a regex. A missing cache
		// becomes "", whose split yields one empty element, so the check below returns an empty
		// list. A parse failure stops the loop and keeps the users parsed before it.
		String[] result = (cache == null ? "" : cache).split("\\$");
		ArrayList<User> userArrayList = new ArrayList<User>();
		if(!result[0].equals("")){
			try {
				for (int i = 0, len = result.length; i < len; i++) {
					User user = (User) AVObject.parseAVObject(result[i]);
					userArrayList.add(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userArrayList;
	}

	@Override
	protected void handle() {
		File file = SeeUApplication.getInstance().appHelper.getFile(key);
		if(file != null){
			LogUtils.e(System.currentTimeMillis() - file.lastModified());
			// Skips the automatic refresh when the cache file was modified less than 60000 ms (one
			// minute) ago. With no file, it always refreshes.
			if(System.currentTimeMillis() - file.lastModified() < 60000){
				return;
			}
		}
		ptrl.autoRefresh();
	}

	/**
	 * 
	 * @param type
	 *            1获取数据成功 2与后台断开连接 3没数据了
	 */
	protected void loadDone(int type) {
		if (type == 1) {
			if (page > 1) {
				myHandler.sendEmptyMessage(333);

			} else {
				myHandler.sendEmptyMessage(111);
			}
		} else if (type == 2) {
			if (page > 1) {
				myHandler.sendEmptyMessage(444);
				// Rolling page back after a failed load-more makes the next load-more request the
				// same page again. Type 3 on page 1 sends no message.
				page--;
			} else {
				myHandler.sendEmptyMessage(222);
			}
		} else if (type == 3) {
			if (page > 1) {
				myHandler.sendEmptyMessage(555);
			}
		}
	}

	@Override
	public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getFriendListTask();
	}

	@Override
	public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
		page++;
		getFriendListTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
			AVUser contact = userList.get(position);
			OtherUserActivity.start(getActivity(),contact.getObjectId());
	}
}
