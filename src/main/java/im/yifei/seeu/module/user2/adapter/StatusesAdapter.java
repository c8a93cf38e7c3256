/*
 * Binds a feed of status posts into a RecyclerView, plus a footer row that shows loading or
 * end-of-list text. getItemViewType returns 10086 for a model flagged isFooter, a(parent,
 * viewType) turns that type into a FooterHolder, and every row is bound by bindStatus through the
 * a(helper, position, model) override. For a status row, bindStatus fills author, text, address,
 * time, counts and an image grid sized by photo count. It then wires like, unlike and delete
 * buttons whose server callbacks update the model and, if the row still shows that model, the
 * views. The praise view's tag carries the bound model so those async callbacks can tell when a
 * recycled row has moved on.
 */
package im.yifei.seeu.module.user2.adapter;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.g;
import cn.bingoogolapple.androidcommon.adapter.h;
import cn.bingoogolapple.androidcommon.adapter.i;
import cn.bingoogolapple.androidcommon.adapter.j;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import util.DateUtils2;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.ToastUtils;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.adapter.ImageAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.widget.CanDoBlankGridView;

import java.util.ArrayList;

/**
 * 好友动态适配器
 */
public class StatusesAdapter extends h<StatusesInfor> {
    /**
     * Shared by every row: each grid item tap clears it and refills it with the tapped status's
     * photos before it is handed to PhotoViewActivity.
     */
    ArrayList<Photo> photoList = new ArrayList<>();
    /**
     * Overwritten on every status bind, so it holds the value for the most recently bound row, not
     * for any particular one.
     */
    private boolean isOwnStatus;
    /**
     * Kept from the constructor only to build FooterHolder instances.
     */
    RecyclerView recyclerView;

    /**
     * Grid cell widths chosen by photo count in bindStatus; the grid's width is set to the cell
     * width times the column count.
     */
    int singlePhotoWidth;
    int twoPhotoWidth;
    int threePhotoWidth;//动态图片显示大小

    /**
     * Holder for the footer row; it adds no fields and is built with null for both listener
     * arguments.
     */
    class FooterHolder extends i {
        public FooterHolder(RecyclerView recyclerView, View itemView, cn.bingoogolapple.androidcommon.adapter.f clickListener, g longClickListener) {
            super(recyclerView, itemView, clickListener, longClickListener);
        }
    }

    @Override
    public i a(ViewGroup parent, int viewType) {
        // 10086 is the type getItemViewType returns for a footer model, so that row gets the
        // xlistview_footer layout; any other type goes to the base creation.
        if (viewType == 10086) {
            return new FooterHolder(recyclerView,LayoutInflater.from(parent.getContext()).inflate(R.layout.xlistview_footer, parent,false),null,null);
        }
        return super.a(parent, viewType);
    }

    /**
     * Binds one row. Status rows and the footer share this path, split on model.isFooter; position
     * also decides the header and the footer's empty-list case.
     */
    protected void bindStatus(j helper, final int position, final StatusesInfor model) {
        if (!model.isFooter) {
            // Only the row at position 0 shows R.id.head; every later row hides it, which also
            // resets recycled views that had shown it.
            if (position>0) {
                helper.a(R.id.head, View.GONE);
            }else {
                helper.a(R.id.head, View.VISIBLE);
            }
            final CanDoBlankGridView gridView = helper.c(R.id.gridView);
            final ImageView friendHeadIV = helper.c(R.id.friendCircleAvatar);
            final TextView nickname = helper.c(R.id.nicknameTV);
            final TextView deleteStatusesTV = helper.c(R.id.deleteStatusesTV);
            final TextView content = helper.c(R.id.contentTV);
            final TextView addressTV = helper.c(R.id.addressTV);
            final TextView time = helper.c(R.id.timeTV);
            final TextView comment = helper.c(R.id.commentTV);
            final TextView praise = helper.c(R.id.praiseTV);
            final TextView cancelPraiseTV = helper.c(R.id.cancelPraiseTV);

            User u = null;
            // Exactly one of the like and unlike views is visible, picked from model.isLiked();
            // the click handlers below swap them.
            if (!model.isLiked()) {
                praise.setVisibility(View.VISIBLE);
                cancelPraiseTV.setVisibility(View.GONE);
            } else {
                praise.setVisibility(View.GONE);
                cancelPraiseTV.setVisibility(View.VISIBLE);
            }
            final User finalU = model.getUser();
            u = model.getUser();
            // Precondition: model.getUser() and User.getCurrentUser() are non-null, since
            // getObjectId() is called on both.
            isOwnStatus = u.getObjectId().equals(User.getCurrentUser().getObjectId());
            nickname.setText(finalU.getNickname());
            model.getId();
            content.setText(SmileUtils.getSmiledText(b, model.getContent()));
            // getContent() must be non-null because equals is called on it; an empty string hides
            // the view.
            if (model.getContent().equals("")) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }
            addressTV.setText(model.getAddress());
            Analytics.trackError("适配器动态地址", model.getAddress() + "");
            // The address is hidden both when it is empty and when it is the literal text "null";
            // only other values show it.
            if (!model.getAddress().equals("null")) {
                if (!model.getAddress().equals("")) {
                    addressTV.setVisibility(View.VISIBLE);
                }else {
                    addressTV.setVisibility(View.GONE);
                }
            }else {
                addressTV.setVisibility(View.GONE);
            }
            time.setText(DateUtils2.formatDateTime(model.getCreatedAt()));
            comment.setText(model.getCommentCount());
            // Both like views get the same count, so swapping between them needs no text change.
            praise.setText(model.getLikeCount() + "");
            cancelPraiseTV.setText(model.getLikeCount() + "");
            // The tag marks which status this recycled praise view currently shows; the like and
            // unlike callbacks compare it with their captured model before touching views.
            praise.setTag(model);
            // The delete button appears only on statuses posted by the current user.
            if (finalU.getObjectId().equals(User.getCurrentUser().getObjectId())) {
                deleteStatusesTV.setVisibility(View.VISIBLE);
            } else {
                deleteStatusesTV.setVisibility(View.GONE);
            }

            // Any gender value other than exactly "male" gets the red colour.
            if (finalU.getGender().equals("male")) {
                nickname.setTextColor(b.getResources().getColor(R.color.green));
            } else {
                nickname.setTextColor(b.getResources().getColor(R.color.red));
            }
            ImageLoaderHelper.displayAskHeadImage(b, friendHeadIV, 500, finalU.getAvatarUrl());
            final User finalU1 = u;
            // Photo count picks the layout: 1 photo gives one column of singlePhotoWidth, 2 to 4
            // give two columns (4 photos fill a 2x2 grid twoPhotoWidth*2 wide), and 5 or more give
            // three columns of threePhotoWidth.
            if (model.getImages().size() > 0) {
                //显示动态照片
                gridView.setVisibility(View.VISIBLE);
                switch (model.getImages().size()) {
                    case 1:
                        gridView.setNumColumns(1);
                        gridView.getLayoutParams().width = singlePhotoWidth;
                        gridView.setAdapter(new ImageAdapter(model.getSmallImages(), b,singlePhotoWidth));
                        break;
                    case 2:
                    case 3:
                    case 4:
                        gridView.setNumColumns(2);
                        gridView.getLayoutParams().width = twoPhotoWidth * 2;
                        gridView.setAdapter(new ImageAdapter(model.getSmallImages(), b,twoPhotoWidth));
                        break;
                    default:
                        // Here the width is written through the params object and applied with
                        // setLayoutParams; the other cases only change the width field.
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        params.width = threePhotoWidth * 3;
                        gridView.setLayoutParams(params);
                        gridView.setNumColumns(3);
                        gridView.getLayoutParams().width = threePhotoWidth * 3;
                        gridView.setAdapter(new ImageAdapter(model.getSmallImages(), b,threePhotoWidth));
                        break;
                }
                // Taps on empty grid space get a listener that returns false.
                gridView.setOnTouchInvalidPositionListener(new CanDoBlankGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        // 点击空白位置 需要处理的事件
                        return false;
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //启动PhotoViewActivity
                        photoList.clear();
                        // Builds one Photo per entry of model.getImages(); the cast requires each
                        // entry to be an AVFile.
                        for (int i = 0; i < model.getImages().size(); i++) {
                            Photo tempPhoto = new Photo();
                            tempPhoto.initPhoto((AVFile) model.getImages().get(i));
                            photoList.add(tempPhoto);
                        }
                        // The tapped grid position is the start index into the list built from
                        // getImages(); the fifth argument is whether the poster is the current
                        // user and the last is the poster's objectId.
                        PhotoViewActivity.start(b, position, photoList, false, finalU1.getObjectId().equals(User.getCurrentUser().getObjectId()), false, finalU1.getObjectId());
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
            }
            // Visibility is decided again from the text the view now holds after SmileUtils
            // processing, so the final state follows the rendered text.
            if (TextUtils.isEmpty(content.getText())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }


            //点赞
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disabled until the request answers, so repeated taps send no extra likes;
                    // both callbacks enable it again.
                    praise.setClickable(false);
                    CloudApi3.likeStatus(model, new ApiCallback<String>() {
                        @Override
                        public void onError(AVException e) {
                            praise.setClickable(true);
                            ToastUtils.showError(e);
                        }

                        @Override
                        public void onSuccess(String result) {
                            // The new count comes from the model's like count, so "12" becomes 13.
                            // The model is updated too, so a rebind of a recycled row shows the same
                            // value.
                            int clickCount = Integer.parseInt(model.getLikeCount()) + 1;
                            String temp = "" + clickCount;

                            praise.setClickable(true);

                            // Views change only if this praise view still holds this model in its
                            // tag; if the row was recycled for another status meanwhile, only the
                            // model below is updated.
                            if (model.getObjectId().equals(((StatusesInfor) praise.getTag()).getObjectId())) {
                                praise.setText(temp);
                                cancelPraiseTV.setText(temp);
                                praise.setVisibility(View.GONE);
                                cancelPraiseTV.setVisibility(View.VISIBLE);
                            }
                            model.setLiked(true);
                            model.setLikeCount(temp);
                            Analytics.trackError("点赞返回数据", "" + result);
                        }
                    });
                }
            });
            //取消点赞
            cancelPraiseTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPraiseTV.setClickable(false);
                    // The count to lower is parsed from the like view's text before the request,
                    // e.g. "13" leads to 12 on success; text that is not an integer throws
                    // NumberFormatException here.
                    int clickCount = Integer.parseInt(praise.getText().toString());
                    CloudApi.removeLike(model, new ApiCallback<String>() {
                        @Override
                        public void onError(AVException e) {
                            cancelPraiseTV.setClickable(true);
                            ToastUtils.showError(e);
                        }

                        @Override
                        public void onSuccess(String result) {
                            Analytics.trackError("index", "" + position);
                            cancelPraiseTV.setClickable(true);
                            // Same tag check as the like path: a recycled row is left alone, while
                            // the model below always gets liked=false and the lowered count.
                            if (model.getObjectId().equals(((StatusesInfor) praise.getTag()).getObjectId())) {
                                praise.setText("" + (clickCount - 1));
                                cancelPraiseTV.setText("" + (clickCount - 1));
                                praise.setVisibility(View.VISIBLE);
                                cancelPraiseTV.setVisibility(View.GONE);
                            }
                            model.setLiked(false);
                            int temp = clickCount - 1;
                            model.setLikeCount("" + temp);
                        }
                    });
                }
            });
            //删除动态
            deleteStatusesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation in a dialog built from dialog_ifdeletedt;
                    // cancel only dismisses it.
                    final View view = View.inflate(b, R.layout.dialog_ifdeletedt, null);
                    final Dialog dialog = new Dialog(b, R.style.mydialog);
                    view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is sent and the dialog dismissed at once; the list
                            // changes only in onSuccess, and an error only shows a toast.
                            CloudApi.deleteStatus(model, new ApiCallback<String>() {
                                @Override
                                public void onError(AVException e) {
                                    ToastUtils.showError(e);
                                }

                                @Override
                                public void onSuccess(String result) {
                                    Analytics.trackError("删除返回数据", "" + result);
                                    ToastUtils.showShort(b, "删除成功");
                                    // Rows after the first pass the model to a(model); the first
                                    // row instead removes the model from a() and redraws the whole
                                    // list with notifyDataSetChanged.
                                    if (position>0) {
                                        a(model);
                                    }else {
                                        a().remove(model);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            });
        }else {
            // Footer text and bar follow model.isLoading: loading shows the bar and "正在加载...",
            // otherwise the bar is invisible and "暂无更多" shows.
            if (model.isLoading) {
                helper.a(R.id.xlistview_footer_progressbar,View.VISIBLE);
                helper.a(R.id.xlistview_footer_hint_textview,"正在加载...");
            }else {
                helper.a(R.id.xlistview_footer_progressbar,View.INVISIBLE);
                helper.a(R.id.xlistview_footer_hint_textview,"暂无更多");
            }
            // A footer at position 0 means no status rows precede it, so hint and bar are both
            // hidden; otherwise the hint shows and the bar's visibility is set again from
            // isLoading.
            if (position==0){
                helper.a(R.id.xlistview_footer_hint_textview,View.GONE);
                helper.a(R.id.xlistview_footer_progressbar,View.GONE);
            }else {
                helper.a(R.id.xlistview_footer_hint_textview,View.VISIBLE);
                helper.a(R.id.xlistview_footer_progressbar,model.isLoading ? View.VISIBLE : View.INVISIBLE);
            }

        }
    }

    @Override
    protected void a(j helper, int position, StatusesInfor model) {
        // Every row, footer included, is bound through bindStatus.
        bindStatus(helper, position, model);
    }

    @Override
    public int getItemViewType(int position) {
        // Looks up the model at position with a(position); a model with isFooter set maps to
        // 10086, the same value a(parent, viewType) checks.
        StatusesInfor model = a(position);
        if (model.isFooter){
            return 10086;
        }{
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation goes through a(parent, viewType) so the footer type is handled there.
        return a(parent,viewType);
    }

    public StatusesAdapter(RecyclerView recyclerView) {
        // friends_circle_item goes to the base constructor; the footer layout is inflated
        // separately in a(parent, viewType).
        super(recyclerView, R.layout.friends_circle_item);
        this.recyclerView = recyclerView;
    }
}
