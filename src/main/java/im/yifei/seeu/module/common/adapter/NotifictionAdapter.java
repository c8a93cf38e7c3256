/*
 * Feeds a list view with status notifications, each row showing an image, a title, a formatted
 * creation time and content with smileys rendered. The list arrives only through setData, which
 * has to run before the list view asks for its count, since mList starts out null. Rows reuse
 * inflated views through a ViewHolder kept in each view's tag.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.utils.DateUtils;

import java.util.ArrayList;

public class NotifictionAdapter extends BaseAdapter {
	private ArrayList<StatusesInfor> mList;
	private Context mContext;


	public NotifictionAdapter(Context _context) {
		this.mContext = _context;
	}

	/**
	 * Keeps the given list itself, so later changes to it show up the next time rows are drawn.
	 */
	public void setData(ArrayList<StatusesInfor> _list) {
		this.mList = _list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public StatusesInfor getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the status id parsed as a long, so it must be a decimal number string or
		// Long.valueOf throws NumberFormatException.
		return Long.valueOf(getItem(position).getStatuses_id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On a row's first use, inflate against the parent without attaching, find the four views
		// once and park them in the tag so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_notification_item, parent, false);
			holder = new ViewHolder();
			holder.notificationAvatar = (ImageView) convertView.findViewById(R.id.notificationAvatar);
			holder.notifationNameTV = (TextView) convertView.findViewById(R.id.notifationNameTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.messageTV = (TextView) convertView.findViewById(R.id.messageTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StatusesInfor mUserInfo = getItem(position);
		holder.notifationNameTV.setText(mUserInfo.getNotification_title());
		// The creation time's toString text is what DateUtils.getStandardDate turns into the
		// displayed string.
		String time = mUserInfo.getCreatedAt().toString();
		AppLog.e("动态通知时间time",time+"");
		AppLog.e("动态通知时间",DateUtils.getStandardDate(time)+"");
		holder.timeTV.setText(DateUtils.getStandardDate(time));
		holder.messageTV.setText(SmileUtils.getSmiledText(mContext, mUserInfo.getNotification_content()));
		ModifiedPictures.urlAvatar(mContext, holder.notificationAvatar, 10, mUserInfo.getNotification_image());
		return convertView;
	}
	/**
	 * Holds one row's child views so they are found once per inflated row.
	 */
	static class ViewHolder {
		ImageView notificationAvatar;
		TextView notifationNameTV;
		TextView timeTV;
		TextView messageTV;

	}
}
