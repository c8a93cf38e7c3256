/*
 * Shows the people the current user has video-chatted with: a horizontal RecyclerView of cover
 * thumbnails and a full-screen ViewPager of covers stay in step through the shared selectedIndex,
 * and a panel shows the selected person's details. start reads a "$"-joined cache so onCreate can
 * fill talkedList at once, then loadChatHistory calls the cloud function "GetChatedUser", rebuilds
 * the list and rewrites that cache. Both adapters read talkedList, so each change to it is
 * followed by notifyDataSetChanged on both. Toolbar buttons act on the selected person: open the
 * profile, report, add as friend or remove from history.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.f;
import cn.bingoogolapple.androidcommon.adapter.h;
import cn.bingoogolapple.androidcommon.adapter.j;

import com.apkfuns.logutils.a_2;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.FriendApi;
import im.yifei.seeu.config.api.RelationApi;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.videocall.adapter.RecyclingPagerAdapter;
import im.yifei.seeu.module.videocall.bean.TalkedPeople;
import util.AppConfig;
import im.yifei.seeu.util.TimeFormatUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示聊过天的人
 */
public class PrepareTalkPeopleActivity extends BaseActivity implements View.OnClickListener, f {
    /**
     * Backing list for both adapters and bindPeople; index i in the pager, the strip and
     * coverFiles refers to the same person.
     */
    List<TalkedPeople> talkedList = new ArrayList<>();
    /**
     * Position of the person shown in the detail panel; -1 means none yet, and it becomes 0 once
     * history loads, or the chosen position when a page is selected or b is called.
     */
    private int selectedIndex = -1;
    private ImageView backImage, reportImage, deleteImage, addFriendImage, sexImage, avatarImage;
    private TextView  cityText, nicknameText, ageText, signatureText;
    TextView durationText;
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    TalkedPeopleAdapter talkedAdapter;
    /**
     * hideLayout is the detail panel, which tapping a pager image toggles; noTalkedLayout is shown
     * instead when the list is empty.
     */
    private RelativeLayout noTalkedLayout,hideLayout,avatarLayout;

    private RecyclerView talkedRecyclerView;

    /**
     * 聊过的视频封面集合
     */
    List<AVFile> coverFiles = new ArrayList<>();

    public static void start(Context context) {

        // The cache holds TalkedPeople.toString() entries joined by "$"; split takes a regex,
        // hence the escape. An empty cache splits into a single empty element, so no extra is put
        // and onCreate starts with an empty list; "a$b" gives two entries.
        String[] tempvideos = SeeUApplication.getInstance().appHelper.getAsString("talkpeople").split("\\$");
        Intent intent = new Intent(context, PrepareTalkPeopleActivity.class);
        if (!tempvideos[0].equals("")) {
            intent.putExtra("talkpeople", tempvideos);
        }
        // CLEAR_TOP reuses an instance already on the back stack instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * 删除聊过的人
     */
    private void deleteTalkedPerson(String hometown) {
        // The server removes the entry first; local lists and views change only in onSuccess.
        CloudApi.removeChatedUser(hometown, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showShort("");

            }
            @Override
            public void onSuccess(Object object) {
                // selectedIndex is read when the callback runs, not when delete was tapped, so the
                // person selected at that moment is the one removed locally.
                if (selectedIndex != -1) {
                    ToastUtils.showShort("");
                    talkedList.remove(selectedIndex);
                    // coverFiles is removed at the same index to stay parallel with talkedList.
                    coverFiles.remove(selectedIndex);
                    if (talkedList.size() == 0) {
                        noTalkedLayout.setVisibility(View.VISIBLE);
                        hideLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);

                    }
                    // When the last position was removed, step back one: selecting 2 of 3 leaves
                    // size 2, so the index becomes 1; removing the only person gives -1.
                    if (selectedIndex == talkedList.size()) {
                        selectedIndex = selectedIndex - 1;
                    }

                    // At -1 nothing is bound; otherwise the panel shows the person now at that
                    // position.
                    if (selectedIndex >= 0 && talkedList.size() > 0) {
                        bindPeople(talkedList.get(selectedIndex));
                    }
                    talkedAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();


                }
            }
        });
    }

    /**
     * 添加视频里面的人为好友
     */
    private void addFriend(String objectId) {
        // The relationship is checked first, so a request is sent only when flags.first is false.
        RelationApi.getRelationship(objectId, new ApiCallback<Flags>() {
            @Override
            public void onError(AVException e) {
                showError(e);
            }

            @Override
            public void onSuccess(Flags flags) {

                if (flags.first) {
                    ToastUtils.showShort("");
                } else {
                    sendFriendRequest(objectId);
                }
            }
        });
    }

    private void sendFriendRequest(String objectId) {
        FriendApi.follow(objectId, new ApiCallback<String>(){
            @Override
            public void onError(AVException e) {
                ToastUtils.showShort("");
            }

            @Override
            public void onSuccess(String s) {
                ToastUtils.showShort("");
            }
        });

    }

    /**
     * 获取聊天历史
     *
     */
    private void loadChatHistory() {
        // Background cloud call with no parameters; the result is cast to a list of maps, one per
        // chat record.
        AVCloud.callFunctionInBackground("GetChatedUser", null , new FunctionCallback(){

            @Override
            public void done(Object o, AVException e) {

                if (e == null) {
                    // Replaces any entries that onCreate parsed from the cache.
                    talkedList.clear();
                    List<HashMap> hashMaps = (List<HashMap>) o;
                    if (hashMaps.size() < 1) {
                        noTalkedLayout.setVisibility(View.VISIBLE);
                        hideLayout.setVisibility(View.GONE);
                        // Empties the cache so the next start passes no extra.
                        SeeUApplication.getInstance().appHelper.putString("talkpeople", "");
                    } else {
                        hideLayout.setVisibility(View.VISIBLE);
                        noTalkedLayout.setVisibility(View.GONE);
                        // Selection resets to the first record whenever history is non-empty.
                        selectedIndex = 0;
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < hashMaps.size() ; i++) {

                            TalkedPeople people = new TalkedPeople();
                            AVObject avObject = new AVObject();
                            // Each record map is copied into an AVObject to read its typed fields,
                            // then its "target" map is copied into the TalkedPeople itself.
                            AVUtils.copyPropertiesFromMapToAVObject(hashMaps.get(i), avObject);
                            AVUtils.copyPropertiesFromMapToAVObject((java.util.Map) avObject.get("target"), people);

                            a_2.b(people);
                            int duration = (int) hashMaps.get(i).get("duration");
                            Analytics.trackError("" , duration+"");
                            a_2.a("",hashMaps.size()+""+duration);
                            // Without a cover both image URLs are empty and objectId is not set
                            // here, so that person keeps only what the target map provided.
                            if (avObject.getAVFile("cover") == null) {
                                coverFiles.add(null);
                                people.setUserId("");
                                people.setRealName("");

                            } else {
                                coverFiles.add(avObject.getAVFile("cover"));
                                // Fields are reused as slots: userId gets an 80 by 120 thumbnail
                                // for the strip, realName the full cover URL for the pager, phone
                                // the cover id, and objectId the target's id used by the toolbar
                                // actions.
                                people.setUserId(avObject.getAVFile("cover").getThumbnailUrl(false, 80, 120));
                                people.setRealName(avObject.getAVFile("cover").getUrl());
                                people.setPhone(avObject.getAVFile("cover").getObjectId());
                                people.setObjectId((String) (((java.util.Map) avObject.get("target")).get("objectId")));

                            }
                            // birthdayCache carries the record's update time, shown as date and
                            // time on the selected strip cell; contactEmail carries the duration
                            // as clock text for bindPeople.
                            people.setBirthdayCache(avObject.getUpdatedAt());
                            people.setContactEmail(TimeFormatUtils.formatClock(duration));
                            stringBuilder.append(people.toString());
                            // Entries are joined with "$" so start can split them again.
                            if (i != hashMaps.size() - 1) {
                                stringBuilder.append("$");
                            }
                            // Written on every pass, so after the loop the cache holds all
                            // entries.
                            SeeUApplication.getInstance().appHelper.putString("talkpeople", stringBuilder.toString());
                            talkedList.add(people);
                        }
                        talkedAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                        // Binding follows the adapter notifications, with selectedIndex at 0.
                        bindPeople(talkedList.get(selectedIndex));
                    }
                }
            }
        });


    }

    /**
     * Fills the detail panel from one person; any gender other than "male" shows the female icon,
     * and the duration text comes from contactEmail set in loadChatHistory.
     */
    public void bindPeople(TalkedPeople people) {


        if (people.getString("gender").equals("male")) {
            sexImage.setImageResource(R.drawable.iv_sex_man_blue);
        } else {
            sexImage.setImageResource(R.drawable.iv_sex_woman_red);
        }
        cityText.setText(people.getLocation());
        nicknameText.setText(people.getNickname());
        ageText.setText(people.getAgeText());
        String signature = people.getSignature();
        signatureText.setText(signature);
        signatureText.setVisibility(View.VISIBLE);
        durationText.setText(people.getContactEmail() + "");
        Analytics.trackError("", people.getAvatarUrl() + "");

        ImageLoaderHelper.displayAskHeadImage(this, avatarImage, 500, people.getAvatarUrl());

    }

    @Override
    public void b(ViewGroup parent, View itemView, int position) {
        selectedIndex = position;
        viewPager.setCurrentItem(selectedIndex);
        talkedAdapter.notifyDataSetChanged();
    }


    /**
     * Must run after setContentView and before loadChatHistory, because the callbacks use these
     * views and adapters.
     */
    public void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_talked_back);
        reportImage = (ImageView) findViewById(R.id.iv_talked_report);
        deleteImage = (ImageView) findViewById(R.id.iv_talked_delete);
        addFriendImage = (ImageView) findViewById(R.id.iv_talked_addfriend);
        sexImage = (ImageView) findViewById(R.id.iv_opposite_sex);
        avatarImage = (ImageView) findViewById(R.id.mImagAvatar);
        cityText = (TextView) findViewById(R.id.tv_opposite_city);
        nicknameText = (TextView) findViewById(R.id.tv_opposite_nickname);
        ageText = (TextView) findViewById(R.id.tv_opposite_age);
        signatureText = (TextView) findViewById(R.id.tv_opposite_signature);
        durationText = (TextView) findViewById(R.id.videoDurationTimeTV);
        noTalkedLayout = (RelativeLayout) findViewById(R.id.hasNoTalkedRV);
        hideLayout = (RelativeLayout) findViewById(R.id.hideRV);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatarRV);

        talkedRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        talkedAdapter = new TalkedPeopleAdapter(talkedRecyclerView, R.layout.list_talked_people_item);
        talkedAdapter.a(talkedList);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The thumbnail strip scrolls horizontally.
        talkedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        talkedRecyclerView.setAdapter(talkedAdapter);
        // Page changes drive the selection: the strip scrolls to the same position and redraws its
        // border, and the panel rebinds.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectedIndex = position;
                talkedRecyclerView.scrollToPosition(selectedIndex);
                talkedAdapter.notifyDataSetChanged();
                bindPeople(talkedList.get(selectedIndex));
            }
        });
        backImage.setOnClickListener(this);
        reportImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        addFriendImage.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        talkedAdapter.a(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarRV:
                // Opening the profile also checks that the list is non-empty; the other actions
                // check only the index.
                if (selectedIndex >= 0 &&talkedList.size()>0) {
                    OtherUserActivity.start(this,talkedList.get(selectedIndex).getObjectId());
                }

                break;
            case R.id.iv_talked_report:
                if (selectedIndex >= 0) {
                    ReportActivity.startWithScreenshot(this, talkedList.get(selectedIndex).getObjectId(), true);

                }
                break;
            case R.id.iv_talked_addfriend:
                if (selectedIndex >= 0) {
                    addFriend(talkedList.get(selectedIndex).getObjectId());
                }
                break;
            case R.id.iv_talked_delete:
                if (selectedIndex >= 0) {
                    deleteTalkedPerson(talkedList.get(selectedIndex).getObjectId());
                }
                break;
            case R.id.iv_talked_back:
                finish();
                break;
            default:
                break;

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_talked_people);



        // Cache entries from start are parsed back into TalkedPeople so the page has content
        // before the network reply.
        String[] arrays = getIntent().getStringArrayExtra("talkpeople");
        if (arrays != null) {
            // The try wraps the whole loop, so a bad entry stops parsing but keeps the entries
            // already added.
            try {
                for (String string :
                        arrays) {
                    TalkedPeople people = (TalkedPeople) TalkedPeople.parseAVObject(string);
                    talkedList.add(people);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews();
        // Views and adapters exist before loadChatHistory's callback touches them.
        loadChatHistory();
    }


    /**
     * Full-size cover pages, one per person, loaded from realName.
     */
    class ImagePagerAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            return talkedList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views are reused as they are; only new ones get FIT_XY scaling and
            // full-size layout params.
            if (convertView == null) {
                imageView = new ImageView(PrepareTalkPeopleActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setTag(position);
            ImageLoaderHelper.displaySquareImage(PrepareTalkPeopleActivity.this, imageView, talkedList.get(position).getRealName());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the panel between VISIBLE and INVISIBLE, so it keeps its space in
                    // the layout.
                    hideLayout.setVisibility(hideLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                }
            });

            return imageView;
        }
    }

    /**
     * Thumbnail strip, each cell loaded from userId.
     */
    public class TalkedPeopleAdapter extends h<TalkedPeople> {
        public TalkedPeopleAdapter(RecyclerView recyclerView, int itemLayoutId) {
            super(recyclerView, itemLayoutId);

        }



        @Override
        protected void a(j helper, int position, TalkedPeople model) {

            ImageView imageView = (ImageView) helper.c(R.id.iv_pic);
            ImageLoaderHelper.displaySquareDefaultImage(PrepareTalkPeopleActivity.this, imageView, 0, model.getUserId());
            FrameLayout frameLayout = (FrameLayout) helper.c(R.id.rl);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            // Cell width matches the screen aspect ratio at the cell's height, plus 20: short side
            // 720, long side 1280 and height 160 give 720 × 0.125 = 90, plus 20 = 110.
            params.width = (int) (AppConfig.getShortSide() * (params.height * 1.0 / AppConfig.getLongSide()) + 20);


            TextView textView = (TextView) helper.c(R.id.videoTimeTV);
            TextView textMore = (TextView) helper.c(R.id.videoTimeMore);

            // Only the selected cell shows the date, the time and the border; other cells hide the
            // date with INVISIBLE, keeping its space, and the time with GONE.
            if (position == selectedIndex) {
                textView.setText(TimeFormatUtils.formatDay(model.getBirthdayCache()));

                textView.setVisibility(View.VISIBLE);

                textMore.setText(TimeFormatUtils.formatTime(model.getBirthdayCache()));
                textMore.setVisibility(View.VISIBLE);
                helper.c(R.id.border).setVisibility(View.VISIBLE);




            } else {
                textView.setVisibility(View.INVISIBLE);
                helper.c(R.id.border).setVisibility(View.INVISIBLE);

                textMore.setVisibility(View.GONE);


            }
        }
    }


}
