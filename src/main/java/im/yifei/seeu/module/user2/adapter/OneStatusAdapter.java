/*
 * Binds status posts into a RecyclerView where each item is either a post row or a footer row,
 * chosen per item by its isFooter flag. Post rows show the author, text, address, time, counts and
 * a thumbnail grid whose size tier comes from the screen width. Tapping like, unlike or delete
 * calls the remote API, and on success the row's views and the same StatusesInfor object are
 * updated in place. Footer rows get their own view type and layout, and their progress bar and
 * hint text follow isLoading. The three thumbnail lengths, the photos list and isOwn are shared by
 * all rows.
 */
package im.yifei.seeu.module.user2.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiDelete;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.adapter.ImageAdapter;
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

/**
 * 动态列表
 */

public class OneStatusAdapter extends BGARecyclerViewAdapter<StatusesInfor> {

    /**
     * Used only for the dp-to-pixel conversion in the constructor; binding code uses the base
     * class's mContext instead.
     */
    private Context _context;
    /**
     * Whether the author of the most recently bound post is the current user; it is read when a
     * thumbnail is tapped and passed on to PhotoViewActivity.
     */
    private boolean isOwn;

    public OneStatusAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
        this.recyclerView = recyclerView;
        _context = recyclerView.getContext();
        // The screen width minus a 120dp margin, split into three cells. For example, a 1080px
        // screen at density 3 loses 360px, giving 240 here, then 360 for normalLength and 480 for
        // bigLength. All steps use integer division.
        smallLength = (Utils.getScreenWidth() - PixTool.dip2px(_context, 120)) / 3;
        normalLength = smallLength * 3 / 2;
        bigLength = smallLength * 2;
    }

    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, final int position, final StatusesInfor status) {
        // Footer items skip all of this and are handled in the else branch at the end.
        if (!status.isFooter) {
            // Only the first row shows the head view; this is re-set on every bind because holders
            // are recycled.
            if (position > 0) {
                bgaViewHolderHelper.setVisibility(R.id.head, View.GONE);
            } else {
                bgaViewHolderHelper.setVisibility(R.id.head, View.VISIBLE);
            }

            final CanDoBlankGridView gridView = bgaViewHolderHelper.getView(R.id.gridView);
            ImageView friendCircleAvatar = bgaViewHolderHelper.getView(R.id.friendCircleAvatar);
            TextView nicknameTV = bgaViewHolderHelper.getView(R.id.nicknameTV);
            final TextView deleteStatusesTV = bgaViewHolderHelper.getView(R.id.deleteStatusesTV);
            TextView contentTV = bgaViewHolderHelper.getView(R.id.contentTV);
            TextView addressTV = bgaViewHolderHelper.getView(R.id.addressTV);
            TextView timeTV = bgaViewHolderHelper.getView(R.id.timeTV);
            TextView commentTV = bgaViewHolderHelper.getView(R.id.commentTV);
            final TextView praiseTV = bgaViewHolderHelper.getView(R.id.praiseTV);
            final TextView cancelPraiseTV = bgaViewHolderHelper.getView(R.id.cancelPraiseTV);

            if (!status.isLiked()) {
                praiseTV.setVisibility(View.VISIBLE);
                cancelPraiseTV.setVisibility(View.GONE);
            } else {
                praiseTV.setVisibility(View.GONE);
                cancelPraiseTV.setVisibility(View.VISIBLE);
            }

            final User user = status.getUser();
            final User user1 = status.getUser();
            // user and user1 are the same object. Ownership for the photo viewer is decided by
            // getId, while the delete button below uses getObjectId.
            if (user1.getId().equals(User.getCurrentUser().getId())) {
                isOwn = true;
            } else {
                isOwn = false;
            }

            nicknameTV.setText(user.getNickname());
            String statuses_id = status.getStatusId();
            contentTV.setText(SmileUtils.getSmiledText(mContext, status.getContent()));
            // equals is called on the content directly, so content is expected to be non-null. The
            // row is checked again on the smiley-converted text further down.
            if (status.getContent().equals("")) {
                contentTV.setVisibility(View.GONE);
            } else {
                contentTV.setVisibility(View.VISIBLE);
            }
            addressTV.setText(status.getAddress());
            AppLog.e("适配器动态地址", "" + status.getAddress());
            // The literal text "null" is treated as a missing address, the same as an empty
            // string.
            if (status.getAddress().equals("null") || status.getAddress().equals("")) {
                addressTV.setVisibility(View.GONE);
            } else {
                addressTV.setVisibility(View.VISIBLE);
            }
            String time = status.getCreatedTime();
            timeTV.setText(DateUtils.getStandardDate(time));
            commentTV.setText(status.getCommentCount());
            // Both like views always carry the same count, so the click handlers can parse either
            // one to get the current number.
            praiseTV.setText(status.getLikeCount() + "");
            cancelPraiseTV.setText(status.getLikeCount() + "");

            if (user.getObjectId().equals(User.getCurrentUser().getObjectId())) {
                deleteStatusesTV.setVisibility(View.VISIBLE);
            } else {
                deleteStatusesTV.setVisibility(View.GONE);
            }

            // Any gender value other than "male", including an empty one, gets the red name
            // colour.
            if (user.getGender().equals("male")) {
                nicknameTV.setTextColor(mContext.getResources().getColor(R.color.green));
            } else {
                nicknameTV.setTextColor(mContext.getResources().getColor(R.color.red));
            }
            ModifiedPictures.myUrlAvatar(mContext, friendCircleAvatar, 500, user.getAvatarThumbnailUrl());
            // The image count picks the layout. One image gets a single bigLength cell. Two to
            // four images get two columns of normalLength, so three images leave one blank cell in
            // a 2x2 grid. Five or more get three columns of smallLength. With smallLength 240, the
            // widths come to 480, 720 and 720 pixels.
            if (status.getSmallImages().size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                int imgSize = status.getSmallImages().size();
                switch (imgSize) {
                    case 1:
                        gridView.setNumColumns(1);
                        gridView.getLayoutParams().width = bigLength;
                        gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext, bigLength));
                        break;
                    case 2:
                    case 3:
                    case 4:
                        gridView.setNumColumns(2);
                        gridView.getLayoutParams().width = normalLength * 2;
                        gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext, normalLength));
                        break;
                    default:
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        params.width = smallLength * 3;
                        gridView.setLayoutParams(params);
                        gridView.setNumColumns(3);
                        gridView.getLayoutParams().width = smallLength * 3;
                        gridView.setAdapter(new ImageAdapter(status.getSmallImages(), mContext, smallLength));
                        break;
                }

                // Touches on grid space that holds no item are answered with false.
                gridView.setOnTouchInvalidPositionListener(new CanDoBlankGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 查看大图
                        photos.clear();
                        // Full images come from getImages, not the thumbnails shown in the grid,
                        // and each entry is cast to AVFile. The tapped grid index becomes the
                        // starting page in PhotoViewActivity.
                        for (int i = 0; i < status.getImages().size(); i++) {
                            Photo photo = new Photo();
                            photo.initPhoto((AVFile) status.getImages().get(i));
                            photos.add(photo);
                        }
                        PhotoViewActivity.start(mContext, position, photos, false, isOwn, false, user1.getId());
                    }
                });

            } else {
                gridView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(contentTV.getText())) {
                contentTV.setVisibility(View.GONE);
            } else {
                contentTV.setVisibility(View.VISIBLE);
            }

            // index is only used for logging in the unlike callback.
            final int index = position;
            // 点赞
            praiseTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so a second tap cannot send another request while one is pending;
                    // it is re-enabled on both success and error.
                    praiseTV.setClickable(false);

                    SeeUApiPost.addLikesTask(status, new AVOnApiCallBackListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // The new count comes from the view text plus one, not from the server
                            // result; for example "4" becomes "5". It is also written back into
                            // status so a later rebind shows the liked state and count.
                            String like_count = (Integer.parseInt(praiseTV.getText().toString()) + 1) + "";
                            praiseTV.setText(like_count);
                            cancelPraiseTV.setText(like_count);
                            praiseTV.setClickable(true);
                            praiseTV.setVisibility(View.GONE);
                            cancelPraiseTV.setVisibility(View.VISIBLE);
                            status.setLiked(true);
                            status.setLikeCount(like_count);
                            AppLog.e("点赞返回数据", "" + result);
                        }

                        @Override
                        public void onError(AVException e) {
                            praiseTV.setClickable(true);
                            NotificationsUtil.newShow(e);
                        }
                    });
                }
            });

            // 取消点赞
            cancelPraiseTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPraiseTV.setClickable(false);

                    // The count is captured before the request is sent. On success both views show
                    // one less, so 5 becomes 4, and status is updated to match.
                    final int likeCount = Integer.parseInt(praiseTV.getText().toString());

                    SeeUApiDelete.deleteLikeTask(status, new AVOnApiCallBackListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            AppLog.e("index", index + "");

                            praiseTV.setText((likeCount - 1) + "");
                            cancelPraiseTV.setText((likeCount - 1) + "");
                            cancelPraiseTV.setClickable(true);
                            praiseTV.setVisibility(View.VISIBLE);
                            cancelPraiseTV.setVisibility(View.GONE);
                            status.setLiked(false);
                            status.setLikeCount((likeCount - 1) + "");
                        }

                        @Override
                        public void onError(AVException e) {
                            cancelPraiseTV.setClickable(true);
                            NotificationsUtil.newShow(e);
                        }
                    });

                }
            });

            // The confirmation dialog is built and inflated fresh on every tap of the delete
            // button.
            deleteStatusesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 创建对话框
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
                        public void onClick(View v) {
                            // 准备删除
                            SeeUApiDelete.deleteStatusesTask(status, new AVOnApiCallBackListener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    AppLog.e("删除返回数据", "" + result);
                                    NotificationsUtil.showShort(mContext, "删除成功");
                                    // position is the value captured when this row was bound. A
                                    // deleted first row triggers a full refresh, so that every row
                                    // is rebound and the new first row gets the head view, which
                                    // is only made visible at position 0. Other rows are removed
                                    // through removeItem.
                                    if (position > 0) {
                                        removeItem(status);
                                    } else {
                                        getDatas().remove(status);
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(AVException e) {
                                    NotificationsUtil.newShow(e);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            });
        } else {// 尾
            // While loading, a footer at position 0 (meaning no posts are present) hides both the
            // hint and the progress bar; otherwise both are shown. When not loading, INVISIBLE
            // keeps the progress bar's space in the layout while showing the "no more" text.
            if (status.isLoading) {
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.VISIBLE);
                if (position == 0) {
                    bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_hint_textview, View.GONE);
                    bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.GONE);
                } else {
                    bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_hint_textview, View.VISIBLE);
                    bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.VISIBLE);
                }
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "正在加载...");
            } else {
                bgaViewHolderHelper.setVisibility(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                bgaViewHolderHelper.setText(R.id.xlistview_footer_hint_textview, "暂无更多");
            }

        }

    }

    @Override
    public BGARecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10086 is the footer type returned by getItemViewType. The footer holder uses the footer
        // layout and is given no item click or long-click listeners.
        if (viewType == 10086) {
            return new MyHolder(recyclerView, LayoutInflater.from(parent.getContext()).inflate(R.layout.xlistview_footer, parent, false), null, null);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is decided per item from its isFooter flag, so a footer can sit at any
        // position in the data.
        return getItem(position).isFooter ? 10086 : super.getItemViewType(position);
    }


    /**
     * Lets the adapter build a BGARecyclerViewHolder around a view it inflated itself, rather than
     * the default item layout.
     */
    class MyHolder extends BGARecyclerViewHolder {
        public MyHolder(RecyclerView recyclerView, View itemView, BGAOnRVItemClickListener onRVItemClickListener, BGAOnRVItemLongClickListener onRVItemLongClickListener) {
            super(recyclerView, itemView, onRVItemClickListener, onRVItemLongClickListener);
        }
    }

    /**
     * Assigned in the constructor and needed to build the footer holder.
     */
    RecyclerView recyclerView;
    int smallLength;
    int normalLength;
    int bigLength;

    /**
     * Shared by all rows; it is cleared and refilled on each thumbnail tap before being handed to
     * PhotoViewActivity.
     */
    ArrayList<Photo> photos = new ArrayList<>();

}
