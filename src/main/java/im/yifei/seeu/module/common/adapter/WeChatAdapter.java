/*
 * Lists feed statuses (StatusesInfor) in a ListView, one friends_circle_item row each, with author
 * avatar and nickname, text with smileys, address, time, comment and like counts, and a grid of
 * image thumbnails. setData supplies the list, and until then the count is zero. getView reuses
 * row views through a ViewHolder stored in the view tag, rebinds every field, and installs
 * listeners for liking, unliking, deleting the user's own status and opening images in
 * PhotoViewActivity. Like and delete requests run through SeeUApiPost and SeeUApiDelete callbacks,
 * which update the status model and, if the row still shows the same status, its views. A delete
 * that empties the list calls the onListSizeIsZeroListener before the list refreshes.
 */
package im.yifei.seeu.module.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.tool.ModifiedPictures;
import im.yifei.seeu.tool.PixTool;
import im.yifei.seeu.utils.DateUtils;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.utils.Utils;
import im.yifei.seeu.widget.CanDoBlankGridView;

import java.util.ArrayList;

public class WeChatAdapter extends BaseAdapter {
	/**
	 * Grid cell sizes in pixels, set once in the constructor: normal is one and a half small cells
	 * and big is two.
	 */
	int bigLength, normalLength, smallLength;
	private Context mContext;
	private ArrayList<StatusesInfor> mList;
	/**
	 * Overwritten on every getView call; listeners use the per-row local copy taken from it.
	 */
	boolean isOwn = false;
	/**
	 * One list shared by all rows, cleared and refilled on each image tap before the photo viewer
	 * is started.
	 */
	ArrayList<Photo> photoLVAT = new ArrayList<Photo>();

/**
 * Only swaps the reference; it does not call notifyDataSetChanged, so the caller must refresh.
 */
public void setData(ArrayList<StatusesInfor> _list){
	this.mList=_list;
}
	public WeChatAdapter(Context _context){
		this.mContext=_context;
		// The screen width less 120dp is split into three with integer division; for example
		// 1080px minus 360px (120dp at density 3) gives small 240, normal 360 and big 480.
		smallLength=(Utils.getScreenWidth()-PixTool.dip2px(_context,120.0F))/3;
		normalLength=smallLength*3/2;
		bigLength=smallLength*2;
	}
	@Override
	public int getCount() {
		// A list that was never set counts as empty, so nothing is shown before setData.
		return mList==null?0:mList.size();
	}

	@Override
	public StatusesInfor getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids change when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row creates a ViewHolder; a recycled row takes it back from its
		// tag.
		if(convertView==null){
			convertView= LayoutInflater.from(this.mContext).inflate(R.layout.friends_circle_item,parent,false);
	        holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final StatusesInfor status=getItem(position);
		// Exactly one of the two like views is shown: praise when not yet liked, cancel when
		// liked.
		if(!status.isLiked()){
			holder.praiseTV.setVisibility(View.VISIBLE);
			holder.cancelPraiseTV.setVisibility(View.GONE);
		}else{
			holder.praiseTV.setVisibility(View.GONE);
			holder.cancelPraiseTV.setVisibility(View.VISIBLE);
		}
		final User user=status.getUser();
		final User owner=status.getUser();
		// Ownership compares getId here, while the delete button below compares getObjectId.
		if(owner.getId().equals(User.getCurrentUser().getId())){
			isOwn = true;
		}else{
			isOwn = false;
		}
		// remember ownership of this row for its click listener
		final boolean ownStatus = isOwn;
		holder.nicknameTV.setText(user.getNickname());
		status.getStatusId();
		holder.contentTV.setText(SmileUtils.getSmiledText(mContext, status.getContent()));
		// Empty text hides the content view; this is checked again below on the text actually
		// shown.
		if(status.getContent().equals("")){
			holder.contentTV.setVisibility(View.GONE);
		}else{
			holder.contentTV.setVisibility(View.VISIBLE);
		}
		holder.addressTV.setText(status.getAddress());
		AppLog.e("适配器动态地址",status.getAddress()+"");
		// The address is hidden when it is empty or holds the literal text "null".
		if(status.getAddress().equals("null") || status.getAddress().equals("")){
			holder.addressTV.setVisibility(View.GONE);
		}else{
			holder.addressTV.setVisibility(View.VISIBLE);
		}
		String time=status.getCreatedTime();
		holder.timeTV.setText(DateUtils.getStandardDate(time));
		holder.commentTV.setText(status.getCommentCount());
		holder.praiseTV.setText(status.getLikeCount()+"");
		holder.cancelPraiseTV.setText(status.getLikeCount()+"");
		// The tag records which status this row shows now; the like callbacks compare against it
		// to tell whether the row was rebound meanwhile.
		holder.praiseTV.setTag(status);
		ViewHolder vHolder = holder;
		// Only the author of the status sees the delete button.
		if(user.getObjectId().equals(User.getCurrentUser().getObjectId())){
			holder.deleteStatusesTV.setVisibility(View.VISIBLE);
		}else{
			holder.deleteStatusesTV.setVisibility(View.GONE);
		}
		// Any gender other than "male" gives a red nickname.
		if(user.getGender().equals("male")){
			holder.nicknameTV.setTextColor(mContext.getResources().getColor(R.color.green));
		}else{
			holder.nicknameTV.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		ModifiedPictures.myUrlAvatar(mContext,holder.friendCircleAvatar, 500, user.getAvatarThumbnailUrl());
		if (status.getSmallImages().size() > 0) {
			holder.gridView.setVisibility(View.VISIBLE);
			int imgSize=mList.get(position).getSmallImages().size();
			// The grid shape follows the image count. One image gives one big cell, 2 to 4 give
			// two columns of normal cells, and 5 and more give three columns of small cells.
			switch(imgSize){
				case 1:
					holder.gridView.setNumColumns(1);
					// The grid width is set to the full width of its cells, so the columns take
					// exactly the cell size passed to ImageAdapter.
					holder.gridView.getLayoutParams().width=bigLength;
					holder.gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext,bigLength));
					break;
				case 2:
				case 3:
				case 4:
					holder.gridView.setNumColumns(2);
					holder.gridView.getLayoutParams().width=normalLength*2;
					holder.gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext,normalLength));
					break;
				default:
					// Reached for five or more images, since a count of zero never enters this
					// block.
					ViewGroup.LayoutParams params= holder.gridView.getLayoutParams();
					params.width=smallLength*3;
					holder.gridView.setLayoutParams(params);
					holder.gridView.setNumColumns(3);
					holder.gridView.getLayoutParams().width=smallLength*3;
					holder.gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext,smallLength));
			}
			final StatusesInfor statusesImag = status;
			// Returns false for every touch on an empty area of the grid.
			holder.gridView.setOnTouchInvalidPositionListener(new CanDoBlankGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The viewer gets the full images from getImages, not the thumbnails, and
					// opens at the tapped index, so both lists must share the same order.
					AppLog.e("gridview图片下标position",position+"");
					photoLVAT.clear();
					for(int i=0;i<statusesImag.getImages().size();i++){
						Photo photo = new Photo();
						photo.initPhoto((AVFile)statusesImag.getImages().get(i));
						photoLVAT.add(photo);
					}
					PhotoViewActivity.start(mContext, position, photoLVAT, false,ownStatus,false,owner.getId());
				}
			});
		} else {
			holder.gridView.setVisibility(View.GONE);
		}
		// Decides content visibility from the text after smiley conversion, overriding the earlier
		// check on the raw content.
		if (TextUtils.isEmpty(holder.contentTV.getText())) {
			holder.contentTV.setVisibility(View.GONE);
		} else {
			holder.contentTV.setVisibility(View.VISIBLE);
		}
		// Captured for the unlike callback, which only logs it.
		int index = position;
		holder.praiseTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled until the request answers, so repeated taps send no second request;
				// both callbacks enable it again.
				vHolder.praiseTV.setClickable(false);
				SeeUApiPost.addLikesTask(status, new AVOnApiCallBackListener<String>() {
					@Override
					public void onResponse(String s) {
						// The new count is read from the model, not from the shown text, so "7"
						// becomes "8". Both like views get it while the row still shows this
						// status, so the count is right whichever one is visible.
						String like_count = (Integer.parseInt(status.getLikeCount())+1)+"";
						// The status id is checked against the row's tag so a row already rebound
						// to another status is not changed, while the model below is updated
						// either way.
						if(status.getObjectId().equals(((StatusesInfor) vHolder.praiseTV.getTag()).getObjectId())){
							vHolder.praiseTV.setText(like_count);
							vHolder.cancelPraiseTV.setText(like_count);
							vHolder.praiseTV.setVisibility(View.GONE);
							vHolder.cancelPraiseTV.setVisibility(View.VISIBLE);
						}
						vHolder.praiseTV.setClickable(true);
						status.setLiked(true);
						status.setLikeCount(like_count);
						AppLog.e("点赞返回数据",s+"");
					}

					@Override
					public void onError(AVException e) {
						vHolder.praiseTV.setClickable(true);
						NotificationsUtil.newShow(e);
					}
				});
			}
		});
		holder.cancelPraiseTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vHolder.cancelPraiseTV.setClickable(false);
				// The unlike count comes from the text shown on the praise view, so "8" becomes
				// "7" once the request succeeds.
				final int likeCount = Integer.parseInt(vHolder.praiseTV.getText().toString());
				SeeUApiDelete.deleteLikeTask(status, new AVOnApiCallBackListener<String>() {
					@Override
					public void onResponse(String s) {
						AppLog.e("index",""+index);
						if(status.getObjectId().equals(((StatusesInfor) vHolder.praiseTV.getTag()).getObjectId())){
							vHolder.praiseTV.setText((likeCount-1)+"");
							vHolder.cancelPraiseTV.setText((likeCount-1)+"");
							vHolder.praiseTV.setVisibility(View.VISIBLE);
							vHolder.cancelPraiseTV.setVisibility(View.GONE);
						}
						vHolder.cancelPraiseTV.setClickable(true);
						// The model is updated even if the row now shows another status, so the
						// next bind shows the new state.
						status.setLiked(false);
						status.setLikeCount((likeCount-1)+"");
					}

					@Override
					public void onError(AVException e) {
						vHolder.cancelPraiseTV.setClickable(true);
						NotificationsUtil.newShow(e);
					}
				});
			}
		});
		holder.deleteStatusesTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A confirmation dialog is built on each tap; cancel only closes it, and confirm
				// starts the delete.
				View view = View.inflate(mContext, R.layout.dialog_ifdeletedt, null);
				final Dialog dialog = new Dialog(mContext, R.style.mydialog);
				view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {//delete
						SeeUApiDelete.deleteStatusesTask(status, new AVOnApiCallBackListener<String>() {
							@Override
							public void onResponse(String s) {
								AppLog.e("删除返回数据",s+"");
								NotificationsUtil.showShort(mContext, "删除成功");
								// The status is removed by reference, not by its bind position. The
								// empty-list callback runs before the refresh.
								mList.remove(status);
								if(mList.size() ==0 && listener != null){
									listener.onListSizeIsZero();
								}
								notifyDataSetChanged();
							}
							@Override
							public void onError(AVException error) {
								NotificationsUtil.newShow(error);
							}
						});
						// Closed right after the request starts, without waiting; the outcome is
						// shown by a toast or an error notice.
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Looks up the row's child views once per inflated row, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		public ViewHolder(View v){
			leftline=v.findViewById(R.id.leftLine);
			gridView=(CanDoBlankGridView)v.findViewById(R.id.gridView);
			friendCircleAvatar=(ImageView)v.findViewById(R.id.friendCircleAvatar);
			nicknameTV=(TextView)v.findViewById(R.id.nicknameTV);
			deleteStatusesTV=(TextView)v.findViewById(R.id.deleteStatusesTV);
			contentTV=(TextView)v.findViewById(R.id.contentTV);
			addressTV=(TextView)v.findViewById(R.id.addressTV);
			timeTV=(TextView)v.findViewById(R.id.timeTV);
			commentTV=(TextView)v.findViewById(R.id.commentTV);
			praiseTV=(TextView)v.findViewById(R.id.praiseTV);
			cancelPraiseTV=(TextView)v.findViewById(R.id.cancelPraiseTV);
		}
		View leftline;
		CanDoBlankGridView gridView;
		ImageView friendCircleAvatar;
		TextView nicknameTV,deleteStatusesTV,contentTV,addressTV,timeTV,commentTV,praiseTV,cancelPraiseTV;
	}
	/**
	 * Optional; the delete callback checks it for null before use.
	 */
	private onListSizeIsZeroListener listener;

	public void setOnListSizeIsZeroListener(onListSizeIsZeroListener _listener){
		this.listener=_listener;
	}
	/**
	 * Called when a delete leaves the list empty, before the list refreshes.
	 */
	public interface onListSizeIsZeroListener{
		public void onListSizeIsZero();
	}
}
