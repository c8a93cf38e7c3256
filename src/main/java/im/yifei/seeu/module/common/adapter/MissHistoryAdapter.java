/*
 * Lists encountered users with avatar, gender symbol, name, age and the time since the encounter,
 * and counts males and females for the caller. The list and the counts are fixed when the adapter
 * is built. Nothing here changes the list later, so the counts stay in step with getCount.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.UserDao;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MissHistoryAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	/**
	 * Encounter times must match this pattern to be shown as a relative time; anything else falls
	 * back to the user's "time" value.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
	// 用户列表
	private List<User> users = new ArrayList<>();
	/**
	 * Filled only by the two-argument constructor; the one-argument constructor leaves both at
	 * zero with an empty list.
	 */
	private int maleCount = 0;
	private int femaleCount = 0;

	public MissHistoryAdapter(Context context) {
		super();
		this.context = context;
	}

	public MissHistoryAdapter(Context context, List<User> userList) {
		this(context);
		if (userList != null) {
			users = userList;
		} else {
			// A null list means the stored users are loaded from UserDao instead.
			users = UserDao.getUsers(context);
		}
		System.out.println("userList:" + users.size());

		// Gender must be non-null. Only "male" counts as male; any other value counts as female, the
		// same rule used for the gender symbol in getView.
		for (User user : users) {
			if (user.getGender().equals("male")) {
				maleCount++;
			} else {
				femaleCount++;
			}
		}
	}

	public int getMaleCount() {
		return maleCount;
	}

	public int getFemaleCount() {
		return femaleCount;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Analytics.trackScreen("获取的位置", "" + position);
		final User user = users.get(position);

		if (convertView == null) {
			// No holder is kept, so each bind looks up every child view again; the view is
			// inflated without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_miss_history, null);
		}
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
		ImageLoaderHelper.displayImageWithSampling(context, avatar, 500, user.getAvatarUrl());
		// 性别
		TextView tvGender = (TextView) convertView.findViewById(R.id.tv_gender);
		tvGender.setText(user.getGender().equals("male") ? "♂" : "♀");
		// 名字
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(user.getUsername());
		// 年龄
		TextView tvAge = (TextView) convertView.findViewById(R.id.tv_age);
		tvAge.setText(user.getAgeText());
		// 遇到时间
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		try {
			String encounterString;
			Date date = dateFormat.parse(user.getEncounterTime());
			// Elapsed time is counted in whole seconds, and each unit is chosen by integer
			// division: 5000 seconds gives 83 minutes, which is not under 60, so the row shows
			// 5000/3600 = 1 hour.
			long seconds = (new Date().getTime() - date.getTime()) / 1000;
			if (seconds < 60) {
				encounterString = seconds + "秒前";
			} else if (seconds / 60 < 60) {
				encounterString = seconds / 60 + "分钟前";
			} else if (seconds / 60 / 60 < 24) {
				encounterString = seconds / 60 / 60 + "小时前";
			} else {
				encounterString = seconds / 60 / 60 / 24 + "天前";
			}
			tvTime.setText(encounterString);
		} catch (ParseException e) {
			tvTime.setText(user.getString("time"));
		}
		return convertView;
	}
}
