/*
 * Shows screenshots saved from past video calls and lets the user step through them, see the other
 * person's profile, report them, add them as a friend or delete a screenshot. loadHistories fills
 * three parallel lists (imagePaths, targetIds, histories) from stored TalkHistory records, and one
 * index addresses the same entry in all three. The ViewPager and the horizontal thumbnail list are
 * kept in step through selectPage, which fetches the other user's profile from the cloud and shows
 * the call's duration and date. After a delete, the lists are reloaded, the thumbnail adapter is
 * rebuilt and the selection resets to the first entry.
 */
package im.yifei.seeu.module.videocall.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.db.DatabaseHelper;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.videocall.adapter.HistoryAdapter;
import im.yifei.seeu.module.videocall.fragment.HistoryImageFragment;
import im.yifei.seeu.module.videocall.model.TalkHistory;
import util.DateUtils2;
import util.ToastUtils;
import im.yifei.seeu.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkedPeopleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView reportButton;
    private ImageView deleteButton;
    private ImageView addFriendButton;

    private ImageView oppositeSexImage;
    private RelativeLayout rightOppositeLayout;
    private TextView cityText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView signatureText;

    /**
     * Filled by showHistoryInfo with the total call length of the selected entry, or a placeholder
     * when no record is found.
     */
    TextView durationText;
    private RelativeLayout hasTalkedLayout;
    private RelativeLayout hasNoTalkedLayout;

    private RelativeLayout hideLayout;
    private HorizontalListView horizontalListView;
    private HistoryAdapter historyAdapter;
    DatabaseHelper dbHelper;
    File currentFile;

    /**
     * Kept the same length as targetIds and histories, in the same order; loadHistories is the
     * only place that fills all three.
     */
    List<String> imagePaths = new ArrayList<>();
    List<String> targetIds = new ArrayList<>();
    ViewPager viewPager;
    HistoryPagerAdapter pagerAdapter;
    /**
     * -1 means nothing is selected; every button in onClick that acts on an entry does nothing
     * while it is negative.
     */
    int currentPosition = -1;
    boolean loaded = false;
    /**
     * Index of the highlighted thumbnail; previousIndex keeps the one highlighted before it.
     */
    int selectedIndex = 0;
    int previousIndex = selectedIndex;

    List<TalkHistory> histories = new ArrayList<>();

    /**
     * Called from both the pager's page-change listener and the thumbnail click listener. Moving
     * from 0 to 2 sets previousIndex 0 and selectedIndex 2, scrolls the strip and highlights item
     * 2 with its date; reselecting the same index only refreshes the profile and info.
     */
    private void selectPage(int position) {
        currentPosition = position;
        loadOppositeUser(targetIds.get(position));
        String date = showHistoryInfo(targetIds.get(position));

        if (position != selectedIndex) {
            previousIndex = selectedIndex;
            selectedIndex = position;

            // Skipped when the strip has no child view at that index.
            if (horizontalListView.getChildAt(position) != null) {
                horizontalListView.scrollTo(horizontalListView.getChildAt(position).getLeft());
            }
            historyAdapter.selectItem(selectedIndex, date);
        }
    }


    /**
     * Fetches relationship flags for the target, then branches. When flags.third is set, it only
     * shows a toast. When flags.second is set, it sends askFriends with add-success or add-failure
     * toasts. Otherwise it goes through sendFriendRequest, which makes the same call but shows
     * request-sent messages.
     */
    private void checkAndAddFriend(final String targetId) {
        CloudApi2.getRelationship(targetId, new ApiCallback<Flags>() {
            @Override
            public void onError(AVException error) {
                showError(error);
            }

            @Override
            public void onSuccess(Flags flags) {
                if (flags.third) {
                    ToastUtils.showShort("你们已经是好友了");
                } else if (flags.second) {
                    CloudApi3.askFriends(targetId, null, new ApiCallback<String>() {
                        @Override
                        public void onError(AVException error) {
                            ToastUtils.showShort("添加好友失败");
                        }

                        @Override
                        public void onSuccess(String result) {
                            ToastUtils.showShort("添加好友成功");
                        }
                    });
                } else {
                    sendFriendRequest(targetId);
                }
            }
        });
    }

    /**
     * Sends the friend request and reports only success or failure by toast; the returned string
     * is not used.
     */
    private void sendFriendRequest(String targetId) {
        CloudApi3.askFriends(targetId, null, new ApiCallback<String>() {
            @Override
            public void onError(AVException error) {
                ToastUtils.showShort("好友请求发送失败");
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.showShort("好友请求发送成功");
            }
        });
    }

    /**
     * Asynchronous; the profile views change only when the callback runs. On error, only a toast
     * is shown and the views keep their previous content.
     */
    private void loadOppositeUser(String targetId) {
        CloudApi2.getUserByObjectId(targetId, new ApiCallback<User>() {
            @Override
            public void onError(AVException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onSuccess(User o) {
                Analytics.trackError("获取对方城市返回数据", "" + o);
                showOppositeUser(o);
            }
        });
    }

    /**
     * A gender of exactly "male" picks the man icon, and any other value picks the woman icon. The
     * signature is made visible again because the empty-list paths hide it.
     */
    public void showOppositeUser(User oppositeUser) {
        if (oppositeUser.getString("gender").equals("male")) {
            oppositeSexImage.setImageResource(R.drawable.iv_sex_man_icon);
        } else {
            oppositeSexImage.setImageResource(R.drawable.iv_sex_woman_icon);
        }

        cityText.setText(oppositeUser.getCity());
        nicknameText.setText(oppositeUser.getNickname());
        ageText.setText(oppositeUser.getAgeText());

        String signature = oppositeUser.getSignature();
        signatureText.setText(signature);

        signatureText.setVisibility(View.VISIBLE);
    }


    /**
     * Depth-first delete: a directory's children go first, since a directory must be empty before
     * it can be removed. Paths that do not exist are ignored.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Looks up the record by target id. It returns the formatted day, which selectPage passes to
     * the thumbnail highlight, or the "..." placeholder when no record is found.
     */
    public String showHistoryInfo(String targetId) {
        TalkHistory history = TalkHistory.getHistoryById(targetId);
        String dateStr;
        if (history != null) {
            durationText.setText("视频总长:" + DateUtils2.formatClock(history.duration));
            dateStr = DateUtils2.formatDay(history.mDate);
        } else {
            durationText.setText("...");
            dateStr = "...";
        }

        return dateStr;
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_talked_back);
        reportButton = (ImageView) findViewById(R.id.iv_talked_report);
        deleteButton = (ImageView) findViewById(R.id.iv_talked_delete);
        addFriendButton = (ImageView) findViewById(R.id.iv_talked_addfriend);
        oppositeSexImage = (ImageView) findViewById(R.id.iv_opposite_sex);
        rightOppositeLayout = (RelativeLayout) findViewById(R.id.relative_right_opposite);
        cityText = (TextView) findViewById(R.id.tv_opposite_city);
        nicknameText = (TextView) findViewById(R.id.tv_opposite_nickname);
        ageText = (TextView) findViewById(R.id.tv_opposite_age);
        signatureText = (TextView) findViewById(R.id.tv_opposite_signature);
        durationText = (TextView) findViewById(R.id.videoDurationTimeTV);
        hasTalkedLayout = (RelativeLayout) findViewById(R.id.hasTalkedRV);
        hasNoTalkedLayout = (RelativeLayout) findViewById(R.id.hasNoTalkedRV);
        hideLayout = (RelativeLayout) findViewById(R.id.hideRV);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview1);

        dbHelper = new DatabaseHelper(this);

        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The adapter holds the same histories list object, so loadHistories' clear and refill
        // changes what the pager sees; notifyDataSetChanged must follow.
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), histories);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectPage(position);
            }
        });

        hasTalkedLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the three lists from every stored record, skipping any whose image file no longer
     * exists. Example: with three records and the middle image missing, the lists have two
     * entries, and index 1 maps to the third record.
     */
    public void loadHistories() {
        imagePaths.clear();
        targetIds.clear();
        histories.clear();

        List<TalkHistory> all = TalkHistory.getAll();
        for (int i = 0; i < all.size(); i++) {
            TalkHistory history = all.get(i);
            if (new File(history.imgPath).exists()) {
                imagePaths.add(history.imgPath);
                targetIds.add(history.targetObjectId);
                histories.add(history);
            }
        }

        LogUtils.b(imagePaths);
        LogUtils.b(targetIds);

        // An empty result swaps in the empty-state layout and shows a toast.
        if (imagePaths.size() == 0) {
            ToastUtils.showShort("暂无截图");
            hasTalkedLayout.setVisibility(View.GONE);
            hasNoTalkedLayout.setVisibility(View.VISIBLE);
        } else {
            hasTalkedLayout.setVisibility(View.VISIBLE);
            hasNoTalkedLayout.setVisibility(View.GONE);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One page per history entry, each showing that entry's screenshot in a HistoryImageFragment.
     */
    class HistoryPagerAdapter extends FragmentPagerAdapter {

        List<TalkHistory> histories;

        public HistoryPagerAdapter(FragmentManager fm, List<TalkHistory> histories) {
            super(fm);
            this.histories = histories;
        }

        @Override
        public Fragment getItem(int position) {
            return HistoryImageFragment.newInstance(histories.get(position).imgPath);
        }

        @Override
        public int getCount() {
            return histories.size();
        }

        /**
         * FragmentPagerAdapter tags its cached fragments by this id. Keying it on the image path
         * stops a cached fragment from being reused for a different image after a delete shifts
         * positions.
         */
        @Override
        public long getItemId(int position) {
            return histories.get(position).imgPath.hashCode();
        }

        /**
         * POSITION_NONE makes the ViewPager discard and re-create every page on
         * notifyDataSetChanged, so removed entries disappear.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.iv_talked_back:
                finish();
                break;
            //上报按钮
            case R.id.iv_talked_report:
                if (currentPosition >= 0) {
                    ReportActivity.startWithScreenshot(this, targetIds.get(currentPosition), false);
                }
                break;
            //加好友按钮
            case R.id.iv_talked_addfriend:
                if (currentPosition >= 0) {
                    checkAndAddFriend(targetIds.get(currentPosition));
                }
                break;
            //删除按钮
            case R.id.iv_talked_delete:
                if (currentPosition >= 0) {
                    // The record must be fetched from histories before loadHistories, because that
                    // call clears and refills the list. The file is deleted first, so the reload's
                    // exists check also drops this entry.
                    currentFile = new File(imagePaths.get(currentPosition));
                    Analytics.trackError("file", "" + currentFile);
                    deleteRecursively(currentFile);

                    histories.get(currentPosition).delete();
                    loadHistories();

                    // A new adapter is built over the refilled list, and the list view is attached
                    // to it as the onCreate path does.
                    historyAdapter = new HistoryAdapter(this, histories);
                    horizontalListView.setAdapter(historyAdapter);
                    historyAdapter.setListView(horizontalListView);
                    if (imagePaths.size() > 0) {
                        // Profile and info are loaded directly here instead of through the
                        // page-change listener, and the selection state is reset to the first
                        // entry.
                        loadOppositeUser(targetIds.get(0));
                        showHistoryInfo(targetIds.get(0));
                        currentPosition = 0;
                        selectedIndex = 0;
                        previousIndex = 0;
                        viewPager.setCurrentItem(0, false);
                    } else {
                        // No screenshots remain, so the profile area is hidden and the action
                        // buttons become inactive.
                        currentPosition = -1;
                        cityText.setVisibility(View.GONE);
                       rightOppositeLayout.setVisibility(View.GONE);
                        signatureText.setVisibility(View.GONE);
                    }
                }
                break;
            // Tapping the screenshot area toggles the overlay
            case R.id.hasTalkedRV:
                boolean isVisible = hideLayout.getVisibility() == View.VISIBLE;
                hideLayout.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talked_people);
        initViews();
        loadHistories();
        // The thumbnail adapter is created only when there are entries, which is why later uses of
        // it check for null.
        if (imagePaths.size() > 0) {
            historyAdapter = new HistoryAdapter(this, histories);
        }
        if (historyAdapter != null) {
            horizontalListView.setAdapter(historyAdapter);
        }
        // The first entry starts selected; selectedIndex already defaults to 0, matching it.
        if (imagePaths.size() > 0) {
            currentPosition = 0;
            showHistoryInfo(targetIds.get(0));
            loadOppositeUser(targetIds.get(0));
        } else {
            cityText.setVisibility(View.GONE);
            rightOppositeLayout.setVisibility(View.GONE);
            signatureText.setVisibility(View.GONE);
        }

        Analytics.trackError("图片对象列表", "" + targetIds);


        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager's own listener will also call selectPage with this position. That
                // second call finds position equal to selectedIndex, so it only refreshes the
                // profile and info.
                selectPage(position);
                viewPager.setCurrentItem(position, false);
            }
        });
        if(historyAdapter != null){
            historyAdapter.setListView(horizontalListView);
        }

    }

}
