/*
 * Shows one user's statuses below a header with their avatar, name and a gender icon, all taken
 * from the launching intent. Pages come from CloudApi2.getUserStatuses, and the list always ends
 * with a footer entry, headerInfo, whose isLoading flag tells the adapter whether more pages may
 * follow. Loading page 1 replaces the list, while later pages take the footer off, append the new
 * items and put the footer back. Another screen can set the static needRefresh flag so the list
 * reloads from page 1 on the next resume. The add button appears only when the signed-in user is
 * viewing their own statuses.
 */
package im.yifei.seeu.module.user2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.compat.view.ViewPositionHelper;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.user2.adapter.StatusesAdapter;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class StatusAcitivity extends BaseActivity {
    private View overlayView;
    private StatusesAdapter adapter;
    private String avatarUrl, userName, gender;
    private ImageView avatarView;
    private TextView nameView;
    private FloatingActionButton addButton;
    private String userId;
    /**
     * Static, so any screen can set it; onResume reads it and clears it.
     */
    public static boolean needRefresh = false;
    List<StatusesInfor> statuses = new ArrayList<>();
    private boolean loaded = true;
    private int page = 1;
    private boolean hasMore = true;
    /**
     * Footer marker kept as the last element of statuses; its isLoading mirrors hasMore.
     */
    private StatusesInfor headerInfo;
    private FrameLayout contentLayout;
    private Drawable maleIcon, femaleIcon;

    private void loadStatuses() {
        CloudApi2.getUserStatuses(page, userId, new ApiCallback<List<StatusesInfor>>() {
            @Override
            public void onSuccess(List<StatusesInfor> statusesInfors) {
                dismissLoading();
                loaded = true;
                // A full page of 20 or more means more may follow: 20 items set hasMore true, 7
                // set it false.
                if (statusesInfors.size() >= 20)
                    hasMore = true;
                else
                    hasMore = false;

                headerInfo.isLoading = hasMore;
                if (page == 1) {
                    statuses.clear();
                    statuses.addAll(statusesInfors);
                    statuses.add(headerInfo);        //为了标记使用底部加载刷新
                    adapter.notifyDataSetChanged();
                } else {
                    // The footer is removed first so that it stays last after the new items are
                    // added.
                    statuses.remove(statuses.size() - 1);
                    statuses.addAll(statusesInfors);
                    statuses.add(headerInfo);        //为了标记使用底部加载刷新
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(AVException e) {
                // On error the list stays as it was, apart from closing the loading view.
                dismissLoading();
                loaded = true;
            }
        });
    }

    private int imageHeight;
    private int toolbarHeight;
    private View listBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_status);
        headerInfo = new StatusesInfor();
        headerInfo.isFooter = true;
        headerInfo.isLoading = hasMore;
        // Starting with only the footer lets the list show its loading row before the first
        // response.
        statuses.add(headerInfo);
        maleIcon = getResources().getDrawable(R.drawable.iv_sex_man_blue);
        femaleIcon = getResources().getDrawable(R.drawable.iv_sex_woman_red);

        avatarUrl = getIntent().getStringExtra("userAvatar");
        userName = getIntent().getStringExtra("username");
        gender = getIntent().getStringExtra("gender");
        userId = getIntent().getStringExtra("userid");

        contentLayout = (FrameLayout) findViewById(R.id.fl);
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        contentLayout.addView(listView);
        adapter = new StatusesAdapter(listView);
        adapter.setDatas(statuses);
        listView.setAdapter(adapter);
        overlayView = findViewById(R.id.overlay);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.name);
        addButton = (FloatingActionButton) findViewById(R.id.mAddIV);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // Pushes the overlay down by the header image height.
        ViewPositionHelper.setOffset(overlayView, imageHeight);
        ImageLoaderHelper.displayImage(avatarView, avatarUrl);
        nameView.setText(userName);

        // Any gender other than "male" gets the female icon.
        if (gender.equals("male")) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, maleIcon, null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, femaleIcon, null);
        }
        // The add button shows only when the signed-in user's id matches the viewed user's id.
        if (User.getCurrentUser().getObjectId().equals(userId)) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }


        // The 56dp toolbar height converted to pixels.
        toolbarHeight = DensityUtils.dpToPx(this, 56.0F);

        showLoading();
        loadStatuses();

        listBackground = findViewById(R.id.list_background);
        // Posting defers the offset until after the view is laid out.
        listBackground.post(new Runnable() {
            @Override
            public void run() {
                ViewPositionHelper.setOffset(listBackground, imageHeight);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            // Resetting to page 1 makes the load replace the whole list instead of appending.
            page = 1;
            loadStatuses();
            needRefresh = false;
        }
    }
}
