/*
 * Binds User items in a RecyclerView on top of the base adapter h, adding a footer row for users
 * flagged isFooter. getItemViewType marks footer items with type 10086. The a(parent, layoutId)
 * override inflates xlistview_footer for that type, and onCreateViewHolder goes through it. Normal
 * rows show avatar, nickname, gender icon with age colour, an optional signature and age, and a
 * time line chosen by the static timeType. Footer rows show a loading or no-more state depending
 * on hasMore.
 */
package im.yifei.seeu.module.common.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.j;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.DateUtils2;

public class UserListAdapter extends cn.bingoogolapple.androidcommon.adapter.h {

    /**
     * Static, so one value is shared by every instance. The handled values are "activeTime" and
     * "videoTime", and a change shows on the next bind.
     */
    public static String timeType = "activeTime";
    /**
     * Kept so footer holders can be built with the same RecyclerView.
     */
    private RecyclerView recyclerView;

    public UserListAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
        this.recyclerView = recyclerView;
    }

    @Override
    public cn.bingoogolapple.androidcommon.adapter.i a(ViewGroup parent, int layoutId) {
        // 10086 为加载更多 footer 的 view type
        if (layoutId == 10086) {
            // The footer holder gets null for both listener arguments. Every other view type goes
            // to super.a.
            return new FooterViewHolder(recyclerView, LayoutInflater.from(parent.getContext()).inflate(R.layout.xlistview_footer, parent, false), null, null);
        }

        return super.a(parent, layoutId);
    }

    protected void bindUser(j helper, final int position, User user) {

        if (!user.isFooter) { //当user不是footer

            ImageView headImageView = (ImageView) helper.c(R.id.avatar);
            ImageView iv_sex_man = (ImageView) helper.c(R.id.iv_sex_man);
            ImageView iv_sex_woman = (ImageView) helper.c(R.id.iv_sex_woman);

            TextView nicknameText = (TextView) helper.c(R.id.tv_nickname);
            TextView intro = (TextView) helper.c(R.id.tv_time);
            TextView age = (TextView) helper.c(R.id.tv_age);

            TextView tv_signature = (TextView) helper.c(R.id.tv_signature);


            ImageLoaderHelper.displayAskHeadImage(
                    headImageView.getContext(),
                    headImageView,
                    500,
                    user.getAvatarUrl()
            );


            nicknameText.setText(user.getString("nickname"));

            // Any gender other than "male" takes the female branch. getString must return non-null
            // for equals.
            String userGender = user.getString("gender");
            if(userGender.equals("male")) {
                iv_sex_man.setVisibility(View.VISIBLE);
                iv_sex_woman.setVisibility(View.GONE);
                age.setTextColor(age.getContext().getResources().getColor(R.color.green));
            } else {
                iv_sex_woman.setVisibility(View.VISIBLE);
                iv_sex_man.setVisibility(View.GONE);
                age.setTextColor(age.getContext().getResources().getColor(R.color.red));
            }

            // The signature is shown only when the user has an "introduction" field.
            if(!user.has("introduction")) {
                tv_signature.setVisibility(View.GONE);
            } else {
                tv_signature.setVisibility(View.VISIBLE);
                tv_signature.setText(user.getString("introduction"));
            }

            // The age text is written when the user has a birthday and cleared otherwise.
            if (user.has("birthday")) age.setText(user.getAgeText());
            else age.setText("");


            // The current padding is read here and written back after the text is set.
            int paddingLeft = intro.getPaddingLeft();
            int paddingTop = intro.getPaddingTop();
            int paddingRight = intro.getPaddingRight();
            int paddingBottom = intro.getPaddingBottom();
            Drawable drawable = null;
            if (timeType.equals("activeTime")) {
                drawable = intro.getContext().getResources().getDrawable(R.drawable.iv_square_last_login_time);
                intro.setText(DateUtils2.formatUnixTime(user.getActiveTime()));
            } else if (timeType.equals("videoTime")) {
                drawable = intro.getContext().getResources().getDrawable(R.drawable.iv_set_talked_people);
                intro.setText(DateUtils2.formatUnixTime(user.getVideoTime()));
            }


            intro.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // setCompoundDrawables uses the drawable's bounds as given, so they are first set to
            // its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            intro.setCompoundDrawables(drawable, null, null, null);

        } else if (user.hasMore){ //当user是footer的时候
            // For a footer item, hasMore picks between the progress bar with "正在加载..." and a
            // hidden progress bar with "暂无更多".
            helper.a(R.id.xlistview_footer_progressbar, View.VISIBLE);
            helper.a(R.id.xlistview_footer_hint_textview, "正在加载...");
        } else {
            helper.a(R.id.xlistview_footer_progressbar, View.INVISIBLE);
            helper.a(R.id.xlistview_footer_hint_textview, "暂无更多");
        }

    }
    /**
     * Every item is cast to User, so the data must hold only User objects.
     */
    @Override
    protected void a(j helper, final int position, Object item) {
        bindUser(helper, position, (User)item);
    }

    @Override
    public int getItemViewType(int position) {
        User model = (User)a(position);
        // 10086 matches the check in a(parent, layoutId), so footer items get the footer layout.
        return model.isFooter ? 10086 : super.getItemViewType(position);
    }


    class FooterViewHolder extends cn.bingoogolapple.androidcommon.adapter.i {
        public FooterViewHolder(RecyclerView recyclerView, View itemView, cn.bingoogolapple.androidcommon.adapter.f itemViewLongPressListener, cn.bingoogolapple.androidcommon.adapter.g itemViewLongPressListener1) {
            super(recyclerView, itemView, itemViewLongPressListener, itemViewLongPressListener1);
        }
    }

    /**
     * Delegates to a, so the footer type check applies to every holder creation.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return a(viewGroup, i);
    }
}
