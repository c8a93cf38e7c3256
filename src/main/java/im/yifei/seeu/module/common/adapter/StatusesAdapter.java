/*
 * Shows a feed of StatusesInfor entries that the caller hands in through setStatuses; getCount
 * treats a null list as empty. getView binds each status to a friends_circle_item row: nickname
 * coloured by gender, content with smileys, address, relative time, counts, and a photo grid whose
 * columns and width depend on the image count. The like and unlike buttons call the cloud APIs. On
 * success they update the status object, and also the two buttons if the row still shows that
 * status. Delete asks for confirmation, calls deleteStatus, then removes the status from the same
 * list object the caller passed in and refreshes the adapter.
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
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user.model.Photo;
import util.AppConfig;
import util.DateUtils2;
import util.ToastUtils;
import im.yifei.seeu.widget.CanDoBlankGridView;

import java.util.ArrayList;

/**
 * 动态
 */
public class StatusesAdapter extends BaseAdapter {
    /**
     * Each child view is looked up once when a row is created. The holder then travels with the
     * row in its tag.
     */
    static class StatusViewHolder {
        ImageView avatar;
        TextView nicknameText, deleteText,contentText, addressText, timeText, commentText, praiseText,cancelPraiseText;
        CanDoBlankGridView gridView;
        View leftLine;
        public StatusViewHolder(View view) {
            leftLine = view.findViewById(R.id.leftLine);
            gridView = (CanDoBlankGridView) view.findViewById(R.id.gridView);
            avatar = (ImageView)view.findViewById(R.id.friendCircleAvatar);
            nicknameText = (TextView)view.findViewById(R.id.nicknameTV);
            deleteText = (TextView)view.findViewById(R.id.deleteStatusesTV);
            contentText = (TextView)view.findViewById(R.id.contentTV);
            addressText =(TextView)view.findViewById(R.id.addressTV);
            timeText =(TextView)view.findViewById(R.id.timeTV);
            commentText = (TextView)view.findViewById(R.id.commentTV);
            praiseText = (TextView)view.findViewById(R.id.praiseTV);
            cancelPraiseText = (TextView)view.findViewById(R.id.cancelPraiseTV);
        }
    }

    /**
     * Used for inflation, colours, the delete dialog, toasts and starting the photo viewer.
     */
    private Context context;
    /**
     * Overwritten in getView for each bound row.
     */
    boolean isOwnStatus = false;
    private ArrayList<StatusesInfor> statuses;
    /**
     * One list shared by all rows. Each grid click clears it and refills it with the tapped
     * status's images before it is passed to the photo viewer.
     */
    ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Pixel widths for photo grid cells, computed once in the constructor.
     */
    int columnWidth,wideWidth,fullWidth;

    public StatusesAdapter(Context context) {
        this.context = context;
        // Integer arithmetic. With a 1080 px short side and 120 dp equal to 360 px, columnWidth is
        // (1080-360)/3 = 240, wideWidth is 360 and fullWidth is 480.
        columnWidth = (AppConfig.getShortSide() - DensityUtils.dpToPx(context, 120.0F)) / 3;
        wideWidth = columnWidth * 3 / 2;
        fullWidth = columnWidth * 2;
    }
    /**
     * There is no bounds check, so a null list or an out-of-range position throws.
     */
    public StatusesInfor getStatus(int position) {
        return statuses.get(position);
    }

    public void setStatuses(ArrayList<StatusesInfor> statuses) {
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return getStatus(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a status is deleted.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StatusViewHolder holder;
        if(convertView == null) {
            // Inflating against the parent with attachToRoot false lets the row's layout params
            // come from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.friends_circle_item, parent, false);
            holder = new StatusViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder)convertView.getTag();
        }
        final StatusesInfor status = getStatus(position);

        // 未点赞时显示点赞按钮，已点赞时显示取消点赞按钮
        if(!status.isLiked())  {
            holder.praiseText.setVisibility(View.VISIBLE);
            holder.cancelPraiseText.setVisibility(View.GONE);

        } else {
            holder.praiseText.setVisibility(View.GONE);
            holder.cancelPraiseText.setVisibility(View.VISIBLE);
        }
        final User user = status.getUser();
        final User ownerUser = status.getUser();
        // The owner is identified by comparing objectIds with the current user.
        isOwnStatus = ownerUser.getObjectId().equals(User.getCurrentUser().getObjectId());
        holder.nicknameText.setText(user.getNickname());

        status.getUser();

        // The content goes through SmileUtils before display. The empty check that follows needs
        // getContent to be non-null.
        holder.contentText.setText(SmileUtils.getSmiledText(context, status.getContent()));
        if(status.getContent().equals("")) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(status.getAddress());

        Analytics.trackError("适配器动态地址",""+ status.getAddress());
        // The literal string "null" counts as a missing address, as does an empty string. For
        // example, an address of "null" hides the address view.
        if(status.getAddress().equals("null") || status.getAddress().equals("")){
            holder.addressText.setVisibility(View.GONE);
        }else {


            holder.addressText.setVisibility(View.VISIBLE);
        }
        String createTime = status.getCreatedTime();

        // createdTime is a string, which is formatted as a relative time.
        holder.timeText.setText(DateUtils2.formatTimeAgo(createTime));


        holder.commentText.setText(status.getCommentCount());
        // Like counts are strings. The praise button's tag holds this row's status so that later
        // callbacks can check whether the row now shows another status.
        holder.praiseText.setText(status.getLikeCount() + "");
        holder.praiseText.setTag(status);
        holder.cancelPraiseText.setText(status.getLikeCount() + "");

        /** 删除动态数据
         * */
        if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
            holder.deleteText.setVisibility(View.VISIBLE);
        }else {
            holder.deleteText.setVisibility(View.GONE);
        }
        // Any gender other than "male", including an empty string, gets the red nickname.
        if(user.getGender().equals("male")) {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.red));
        }
        ImageLoaderHelper.displayAskHeadImage(
                context,
                holder.avatar,
                500,
                user.getAvatarUrl()
        );
        final StatusViewHolder finalHolder = holder;
        // Grid layout by image count: 1 image gives one column of fullWidth. 2 to 4 images give
        // two columns of wideWidth. 5 or more give three columns of columnWidth. With the earlier
        // numbers, the grid widths are 480, 720 and 720 px.
        if(status.getImages().size() > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            // statuses.get(position) is the same object as status, so the switch and the adapters
            // see the same image list.
            switch (statuses.get(position).getImages().size()) {
                case 1:
                    holder.gridView.setNumColumns(1);
                    holder.gridView.getLayoutParams().width = fullWidth;
                    holder.gridView.setAdapter(new PhotoGridAdapter(status.getImages(), context, fullWidth));
                    break;
                case 2:
                case 3:
                case 4:
                    holder.gridView.setNumColumns(2);
                    holder.gridView.getLayoutParams().width = wideWidth * 2;
                    holder.gridView.setAdapter(new PhotoGridAdapter(status.getImages(), context, wideWidth));
                    break;
                default:
                    // The width is set on the params object and the params are reapplied before
                    // the column count changes.
                    ViewGroup.LayoutParams layoutParams  = holder.gridView.getLayoutParams();
                            layoutParams.width=columnWidth*3;
                            holder.gridView.setLayoutParams(layoutParams);
                    holder.gridView.setNumColumns(3);
                    holder.gridView.getLayoutParams().width = columnWidth * 3;
                    holder.gridView.setAdapter(new PhotoGridAdapter(status.getImages(), context, columnWidth));
            }
            holder.gridView.setOnTouchInvalidPositionListener(new CanDoBlankGridView.OnTouchInvalidPositionListener() {

                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });


            // Inside this listener, position is the index of the tapped image, not the row
            // position.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Analytics.trackError("gridview图片下标position", "" + position);
                    photos.clear();
                    for (int i = 0; i < status.getImages().size(); i++) {
                        Photo photo = new Photo();
                        // Each image entry is cast to AVFile, so any other type throws
                        // ClassCastException.
                        photo.initPhoto((AVFile) status.getImages().get(i));
                        photos.add(photo);
                    }
                    // The viewer receives the tapped index, the rebuilt photo list, whether the
                    // owner is the current user, and the owner's id.
                    PhotoViewActivity.start(context, position, photos, false, ownerUser.getObjectId().equals(User.getCurrentUser().getObjectId()), false, ownerUser.getObjectId());
                }
            });



        } else {
            holder.gridView.setVisibility(View.GONE);
        }


        // 文本内容为空 - 设置文本框View不可见
        if (TextUtils.isEmpty(holder.contentText.getText()))
            holder.contentText.setVisibility(View.GONE);
        else
            holder.contentText.setVisibility(View.VISIBLE);



        /**
         * 点赞
         */
        holder.praiseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled until the request answers, so repeated taps cannot send
                // duplicate likes. Both callbacks enable it again.
                finalHolder.praiseText.setClickable(false);
                CloudApi3.likeStatus(status, new ApiCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // The new count comes from the status, so "5" becomes "6". Both
                        // buttons get it so the toggle shows the same number.
                        String count = (Integer.parseInt(status.getLikeCount()) + 1) + "";
                        finalHolder.praiseText.setClickable(true);
                        // If the row has been rebound to another status while the request ran, its
                        // views are left alone.
                        if (status.getObjectId().equals(((StatusesInfor) finalHolder.praiseText.getTag()).getObjectId())) {
                            finalHolder.praiseText.setText(count);
                            finalHolder.cancelPraiseText.setText(count);
                            finalHolder.praiseText.setVisibility(View.GONE);
                            finalHolder.cancelPraiseText.setVisibility(View.VISIBLE);
                        }

                        // The model is updated whether or not the row still shows it, so the next
                        // bind of this status shows the liked state.
                        status.setLiked(true);
                        status.setLikeCount(count);

                        Analytics.trackError("点赞返回数据",""+ data);

                    }

                    @Override
                    public void onError(AVException exception) {
                        finalHolder.praiseText.setClickable(true);
                        ToastUtils.showError(exception);
                    }
                });
            }
        });



        /**
         * 取消点赞
         */
        holder.cancelPraiseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalHolder.cancelPraiseText.setClickable(false);
                // The count is read from the displayed praise text at tap time. For example, a
                // shown "6" becomes "5" on both buttons. parseInt throws if the text is not a
                // number.
                final int count = Integer.parseInt(finalHolder.praiseText.getText().toString())  ;

                CloudApi.removeLike(status, new ApiCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // Here position is the row position captured when the row was bound.
                        Analytics.trackError("index","" + position);

                        finalHolder.cancelPraiseText.setClickable(true);
                        // The same recycled-row check as for liking. The status object is updated
                        // whether or not the row still shows it.
                        if (status.getObjectId().equals(((StatusesInfor) finalHolder.praiseText.getTag()).getObjectId())) {
                            finalHolder.praiseText.setText((count - 1) + "");
                            finalHolder.cancelPraiseText.setText((count - 1) + "");
                            finalHolder.praiseText.setVisibility(View.VISIBLE);
                            finalHolder.cancelPraiseText.setVisibility(View.GONE);
                        }
                        status.setLiked(false);
                        status.setLikeCount((count - 1) + "");
                    }
                    @Override
                    public void onError(AVException exception) {
                        finalHolder.cancelPraiseText.setClickable(true);
                        ToastUtils.showError(exception);
                    }
                });
            }
        });

        /*
            删除动态
         */
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from dialog_ifdeletedt with the mydialog
                // style.
                final View dialogView = View.inflate(context, R.layout.dialog_ifdeletedt, null);
                final Dialog dialog = new Dialog(context, R.style.mydialog);
                View cancelBT = dialogView.findViewById(R.id.bt_cancel);
                cancelBT.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                View okBT = dialogView.findViewById(R.id.bt_positive);
                okBT.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed as soon as the request is sent. An error only
                        // shows a toast and leaves the status in the list.
                        CloudApi.deleteStatus(status, new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Analytics.trackError("删除返回数据",""+data);
                                ToastUtils.showShort(context, "删除成功");
                                // Removes this status object itself.
                                // notifyDataSetChanged then rebinds the remaining rows with their
                                // new positions.
                                statuses.remove(status);
                                // onEmpty fires only when the last status is removed and a
                                // listener is set.
                                if (statuses.size() == 0 && emptyListener != null) {
                                    emptyListener.onEmpty();
                                }
                                notifyDataSetChanged();
                            }
                            @Override
                            public void onError(AVException exception) {
                                ToastUtils.showError(exception);
                            }
                        });
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });
        return convertView;
    }


    /**
     * Callback for the list becoming empty after a delete.
     */
    public interface OnEmptyListener {
        void onEmpty();
    }

    private OnEmptyListener emptyListener;
}
