/*
 * Backs a list of users from missed video calls, taking a given list or, when none is passed,
 * loading the missed-call list from the database. The two-argument constructor also tallies the
 * genders once. getView then binds each row's avatar, gender sign, name, age and a how-long-ago
 * label worked out from the user's stored time.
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
import im.yifei.seeu.db.DbHelper;
import im.yifei.seeu.db.SeeUDbMethod;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 未接来电
 * 
 */ 
public class CallMissAdapter extends BaseAdapter {
	private List<User> users = new ArrayList<User>();
	/**
	 * The pattern has to match the stored "time" value; a value it cannot parse is shown raw
	 * instead of as elapsed time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
	private Context context;
	private DbHelper dbHelper;
	/**
	 * Both tallies are filled only in the two-argument constructor, so they describe the list as
	 * it was then; the one-argument constructor leaves them at zero.
	 */
	private int num_man = 0;
	private int num_lady = 0;
	

	public CallMissAdapter(Context cxt) {
		this.context = cxt;
	}

	public CallMissAdapter(Context cxt, List<User> list) {
		this(cxt);
		// A null list means the missed-call list is read from the database instead.
		if(list!=null){
			users = list;
		}else{
			dbHelper = new DbHelper(cxt);
			users = SeeUDbMethod.getVideoMissList(cxt);
		}

		System.out.println("userList:"+users.size());
		for (User user : users) {
			// Only the string "1" counts as a man; any other gender value goes to the lady tally,
			// and getView uses the same test for the sign.
			if(user.getGender().equals("1")){
				num_man++;
			}else{
				num_lady++;
			}
		}
	}
	
	public int getManCount(){
		return num_man;
	}
	public int getLadyCount(){
		return num_lady;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AppLog.v("获取的位置", position+"");
		User user = users.get(position);
		// A recycled row is reused as is, but its child views are still looked up again on every
		// call.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_miss_history, null);
		}

		CircleImageView head = (CircleImageView) view.findViewById(R.id.avatar);
		
		ModifiedPictures.urlAvatar(context, head, 500, user.getAvatarUrl());

		TextView gender = (TextView) view.findViewById(R.id.tv_gender);
		gender.setText(user.getGender().equals("1") ? "♂" : "♀");
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		name.setText(user.getUsername());
		TextView age = (TextView) view.findViewById(R.id.tv_age);
		age.setText(user.getAgeText());
		TextView time = (TextView) view.findViewById(R.id.tv_time);
		
		String timeFormat;
		try {// 计算距今的时间
			Date date  = sdf.parse(user.getString("time"));
			// Elapsed whole seconds; for example 3700 fails the minute test (3700/60 = 61) and
			// passes the hour test (3700/3600 = 1 < 24), giving "1小时前".
			long times = (new Date().getTime() - date.getTime())/1000;
			if(times<60){
				timeFormat = times+"秒前";
			}else if(times/60<60){
				timeFormat = times/60+"分钟前";
			}else if(times/3600<24){
				timeFormat = times/3600+"小时前";
			}else{
				timeFormat = times/3600/24+"天前";
			}
			time.setText(timeFormat);
		} catch (ParseException e) {
			time.setText(user.getString("time"));
		}
		
		
		return view;
	}
}
