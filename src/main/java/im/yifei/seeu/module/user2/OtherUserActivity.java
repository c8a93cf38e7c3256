/*
 * Shows another user's profile and lets the viewer follow, unfollow, block, unblock or report
 * them. start passes the user id plus any string cached under that id, so onCreate can draw the
 * header and grid at once; it then always fetches fresh detail, caches it again and rebuilds the
 * adapter. Follow state is kept as relationLevel 0 to 3 and block state in relationState, both set
 * by loadRelation and changed by the follow and block actions. A slide-in menu behind the edit
 * button holds the report and block actions, and its buttons are made unclickable whenever it
 * closes.
 */
package im.yifei.seeu.module.user2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.counter.Flags;
import util.ToastUtils;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.user2.adapter.UserProfileAdapter;
import im.yifei.seeu.module.user2.header.ProfileActionListener;
import im.yifei.seeu.module.user2.header.ProfileHeaderBinder;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.util.Analytics;

public class OtherUserActivity extends BaseActivity implements View.OnClickListener {

    ImageView editButton;
    private RecyclerView recyclerView;
    private UserProfileAdapter adapter;
    private LinearLayout menuContainer;
    private ImageView reportButton;
    private ImageView blacklistButton;
    private ImageView removeBlacklistButton;
    private ImageView relationButton;
    /**
     * Bit value 2 means the viewer follows this user (Flags.first) and bit value 1 mirrors
     * Flags.second. The value doubles as the relation button's drawable level. It stays -1 until
     * loadRelation succeeds, and while it is -1 a tap on the relation button matches no case and
     * does nothing.
     */
    private int relationLevel = -1;
    boolean menuOpen = false;
    private LinearLayout globalRelativeLayout;

    /**
     * Holds the last relationship flags from the server; fourth is also set locally by blockUser
     * and unblockUser, and follow reads fourth and fifth.
     */
    Flags relationState = new Flags();

    /**
     * Replaced in onCreate by the "userid" extra.
     */
    String userId = "";


    public static void start(Context context, String userid) {
        Intent starter = new Intent(context, OtherUserActivity.class);
        starter.putExtra("userid", userid);
        // Looks up any earlier cached detail for this id; onCreate renders it before the network
        // reply arrives.
        String user = SeeUApplication.getInstance().appHelper.getAsString(userid);
        starter.putExtra("user", user);
        context.startActivity(starter);

    }

    private void initViews() {
        relationButton = (ImageView) findViewById(R.id.iv_relation);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(OtherUserActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        globalRelativeLayout = (LinearLayout) findViewById(R.id.global_relative);
        editButton = (ImageView) findViewById(R.id.edit);
        // On this screen the edit view opens the action menu rather than an editor.
        editButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_main_set_bj));

        menuContainer = (LinearLayout) findViewById(R.id.mMenuContainer);

        reportButton = (ImageView) findViewById(R.id.iv_report);
        blacklistButton = (ImageView) findViewById(R.id.iv_blacklist);
        removeBlacklistButton = (ImageView) findViewById(R.id.iv_remove_blacklist);

        reportButton.setOnClickListener(this);
        blacklistButton.setOnClickListener(this);
        removeBlacklistButton.setOnClickListener(this);

        relationButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        globalRelativeLayout.setOnClickListener(this);
    }

    /**
     * Adds 2 to turn a not-followed level into its followed twin (0 becomes 2, 1 becomes 3);
     * levels 2, 3 and -1 are left as they are. It is called both before a follow request and to
     * roll back a failed unfollow.
     */
    public void markFollowed(boolean animate) {
        if (relationLevel == 0) relationLevel = 2;
        else if (relationLevel == 1) relationLevel = 3;
        relationButton.setImageLevel(relationLevel);

        if (adapter != null) {
            adapter.setAttentionState(true, animate);
        }
    }

    public void follow(String userId) {
        relationButton.setClickable(false);
        // not possible while either side has blocked the other
        if (relationState.fifth || relationState.fourth) {
            showToast("你拉黑了对方或被对方拉黑");
            return;
        }
        // Updates the UI before the request is sent; on error markUnfollowed reverts it.
        markFollowed(false);
        CloudApi3.follow(userId, new ApiCallback<String>() {
            @Override
            public void onError(AVException exception) {
                relationButton.setClickable(true);
                showToast(exception.getMessage());
                markUnfollowed(false);
            }

            @Override
            public void onSuccess(String s) {
                showToast("关注成功");
                if (relationButton != null)
                    relationButton.setClickable(true);
            }
        });

    }

    /**
     * Mirror of markFollowed: 2 becomes 0 and 3 becomes 1, and other levels are unchanged.
     */
    public void markUnfollowed(boolean animate) {
        if (relationLevel == 2) relationLevel = 0;
        else if (relationLevel == 3) relationLevel = 1;
        relationButton.setImageLevel(relationLevel);

        if (adapter != null) {
            adapter.setAttentionState(false, animate);
        }
    }

    /**
     * Works like follow, in reverse: the UI shows the unfollowed state at once, and markFollowed
     * restores the previous state if the request fails.
     */
    public void unfollow(String userId) {
        relationButton.setClickable(false);
        markUnfollowed(false);
        CloudApi3.unfollow(userId, new ApiCallback<String>() {
            @Override
            public void onError(AVException exception) {
                relationButton.setClickable(true);
                ToastUtils.showShort("取消关注失败");
                markFollowed(false);
            }

            @Override
            public void onSuccess(String s) {
                relationButton.setClickable(true);
                ToastUtils.showShort("取消关注成功");
            }
        });
    }

    /**
     * Swaps the block button for the unblock button and sets relationState.fourth only after the
     * server confirms; follow then reads that flag to refuse a follow.
     */
    public void blockUser(String userId) {
        CloudApi3.addToBlockList(userId, new ApiCallback<String>() {
            @Override
            public void onError(AVException exception) {
                showToast(exception.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                Analytics.trackError("拉黑返回数据", s + "");
                showToast("拉黑成功");
                removeBlacklistButton.setVisibility(View.VISIBLE);
                blacklistButton.setVisibility(View.GONE);
                relationState.fourth = true;
            }
        });
    }

    /**
     * Undoes blockUser's button swap and flag once the server confirms; a failure changes nothing
     * but shows a toast.
     */
    public void unblockUser(String userId) {
        CloudApi.removeFromBlockList(userId, new ApiCallback<String>() {
            @Override
            public void onError(AVException exception) {
                ToastUtils.showShort(exception.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                Analytics.trackError("拉黑返回数据", s + "");
                ToastUtils.showShort(OtherUserActivity.this, "解除拉黑成功");
                removeBlacklistButton.setVisibility(View.GONE);
                blacklistButton.setVisibility(View.VISIBLE);
                relationState.fourth = false;
            }
        });
    }

    public void enableMenuButtons() {
        reportButton.setClickable(true);
        blacklistButton.setClickable(true);
        removeBlacklistButton.setClickable(true);


    }

    /**
     * The menu buttons stay clickable only while the menu is open, so they cannot fire while the
     * menu is hidden or sliding out.
     */
    public void disableMenuButtons() {

        reportButton.setClickable(false);
        blacklistButton.setClickable(false);
        removeBlacklistButton.setClickable(false);
    }

    /**
     * Derives relationLevel from first and second: both true gives 3, only first gives 2, only
     * second gives 1, neither gives 0. The unblock button is shown when fourth is set; otherwise
     * the buttons keep the state initViews left them in. An error leaves relationLevel and
     * relationState unchanged.
     */
    public void loadRelation() {
        CloudApi2.getRelationship(userId, new ApiCallback<Flags>() {
            @Override
            public void onError(AVException exception) {

            }

            @Override
            public void onSuccess(Flags o) {
                if (o.first) {
                    if (o.second)
                        relationLevel = 3;
                    else relationLevel = 2;
                } else {
                    if (o.second)
                        relationLevel = 1;
                    else relationLevel = 0;
                }
                relationButton.setImageLevel(relationLevel);
                if (o.fourth) {
                    removeBlacklistButton.setVisibility(View.VISIBLE);
                    blacklistButton.setVisibility(View.GONE);
                }
                relationState = o;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_report:
                ReportActivity.startWithScreenshot(this, userId, true);
                break;
            case R.id.iv_blacklist:
                blockUser(userId);
                break;
            case R.id.edit:
                // The toggle is unclickable for 500 ms, matching the half-second animations, so a
                // second tap cannot restart the animation partway through.
                editButton.setClickable(false);
                if (menuOpen) {
                    menuOpen = false;
                    Animation midAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out_half_second);
                    // setFillAfter keeps the final animation frame applied after the animation
                    // ends.
                    midAnim.setFillAfter(true);
                    menuContainer.startAnimation(midAnim);
                    menuContainer.setVisibility(View.GONE);
                    disableMenuButtons();
                    //这里要延迟半秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setClickable(true);
                            Analytics.trackError("可以点击", "可以点击");
                        }
                    }, 500);
                } else {
                    menuOpen = true;
                    Animation midAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in_half_second);
                    midAnim.setFillAfter(true);
                    menuContainer.startAnimation(midAnim);
                    enableMenuButtons();
                    menuContainer.setVisibility(View.VISIBLE);
                    //这里要延迟半秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setClickable(true);
                            Analytics.trackError("可以点击", "可以点击");
                        }
                    }, 500);
                }
                break;
            case R.id.iv_relation:
                // A level of 0 or 1 (not followed) follows, 2 or 3 unfollows, and -1, before
                // loadRelation answers, does nothing.
                switch (relationLevel) {
                    case 0:
                    case 1:
                        follow(userId);
                        break;
                    case 2:
                        unfollow(userId);
                        break;
                    case 3:
                        unfollow(userId);
                    default:
                        break;

                }
                break;
            case R.id.global_relative:
                // A tap anywhere on the page closes an open menu with the same steps as the edit
                // toggle; when the menu is closed the tap is ignored.
                if (menuOpen) {
                    editButton.setClickable(false);
                    menuOpen = false;
                    Animation midAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out_half_second);
                    midAnim.setFillAfter(true);
                    menuContainer.startAnimation(midAnim);
                    menuContainer.setVisibility(View.GONE);
                    disableMenuButtons();
                    //这里要延迟半秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setClickable(true);
                            Analytics.trackError("可以点击", "可以点击");
                        }
                    }, 500);
                }
                break;
            case R.id.iv_remove_blacklist:
                unblockUser(userId);
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_otheruser_activity);
        userId = getIntent().getStringExtra("userid");
        String userdetailJSON = getIntent().getStringExtra("user");
        initViews();
        // Cached JSON is parsed into a User for an immediate render. If parsing fails, the
        // exception is printed and the screen waits for the network load. With no cached JSON, a
        // loading indicator shows until getUserDetail answers.
        if (!TextUtils.isEmpty(userdetailJSON)) {
            try {
                final User user = (User) AVObject.parseAVObject(userdetailJSON);
                new ProfileHeaderBinder(getRootView(), user);
                adapter = new UserProfileAdapter(this, user);
                adapter.setItemClickListener(new UserProfileAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 5 maps to the first entry of user.getVideos(), so video items
                        // are taken to start at adapter position 5.
                        Video video = (Video) user.getVideos().get(position - 5);
                        PlayVideoActivity.start(OtherUserActivity.this, video);
                    }
                });
                recyclerView.setAdapter(adapter);
                new ProfileActionListener(getRootView(), user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else showLoading();
        // The relationship request and the detail request below run in parallel, and their
        // callbacks update separate fields.
        loadRelation();

        CloudApi2.getUserDetail(userId, new ApiCallback<User>() {
            @Override
            public void onError(AVException exception) {
                dismissLoading();
                ToastUtils.showShort("加载失败");
            }

            @Override
            public void onSuccess(final User user) {
                dismissLoading();
                // Caches the fresh user's string form under the id with an expiry of 86400 * 7 =
                // 604800; start reads this string the next time this profile opens.
                SeeUApplication.getInstance().appHelper.putStringWithExpiry(userId, user.toString(), 86400 * 7);
                // Rebinds the header, adapter and ProfileActionListener for the fresh user,
                // replacing whatever the cached copy built.
                new ProfileHeaderBinder(getRootView(), user);
                adapter = new UserProfileAdapter(OtherUserActivity.this, user);
                adapter.setItemClickListener(new UserProfileAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Video video = (Video) user.getVideos().get(position - 5);
                        PlayVideoActivity.start(OtherUserActivity.this, video);
                    }
                });
                recyclerView.setAdapter(adapter);
                new ProfileActionListener(getRootView(), user);
            }
        });


    }


}
