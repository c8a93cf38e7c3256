/*
 * Shows the users who liked the current user in a five-column grid with pull-to-refresh and
 * load-more. rewards holds one map per liker plus a footer map that is kept as the last element,
 * and the adapter draws the footer as a loading row or a no-more row. loadRewards fetches the
 * current page: on page 1 it replaces the list, and on later pages it inserts the new items before
 * the footer. idle and hasMore keep load-more to one request at a time and stop it after a short
 * page.
 */
package im.yifei.seeu.module.user2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.f;
import cn.bingoogolapple.androidcommon.adapter.j;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.BaseRecyclerAdapter;
import im.yifei.seeu.widget.LoadRecyclerView;
import im.yifei.seeu.widget.SeeuHeadRefreshView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AllPariseActivity extends BaseActivity implements f, LoadRecyclerView.OnLoadListener {
    private PtrFrameLayout refreshLayout;
    private LoadRecyclerView recyclerView;
    private RewardAdapter adapter;

    private ArrayList<HashMap> rewards = new ArrayList<HashMap>();

    /**
     * The footer map carries isFoot, which marks it for the adapter, and hasMore, which picks the
     * text it shows.
     */
    private HashMap footer = new HashMap();

    /**
     * idle is false while a load-more request is pending; page is the page last requested.
     */
    private boolean idle = true;
    private int page = 1;
    private boolean hasMore = true;


    public static void start(Context context) {
        context.startActivity(new Intent(context, AllPariseActivity.class));
    }

    private void loadRewards() {
        CloudApi2.getLikeMeList(page, new ApiCallback<ArrayList<HashMap>>() {
            @Override
            public void onError(AVException e) {
                // Only a failed load-more rolls page back and frees idle; a failed refresh just
                // stops the refresh animation.
                if (page > 1) {
                    idle = true;
                    page--;
                }
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(ArrayList<HashMap> rewards) {
                // A page counts as full at 20 items (the page size). Anything smaller means no more pages.
                hasMore = rewards.size() >= 20;
                // The footer shows whether the page just loaded was full.
                footer.put("hasMore", hasMore);
                if (page == 1) {
                    hasMore = true;
                    // The footer is added again after the clear so that it stays last.
                    AllPariseActivity.this.rewards.clear();
                    AllPariseActivity.this.rewards.addAll(rewards);
                    AllPariseActivity.this.rewards.add(footer);
                    adapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                } else {
                    idle = true;
                    // New items go just before the footer; for example, with 20 likers plus the
                    // footer, they are inserted at index 20.
                    AllPariseActivity.this.rewards.addAll(AllPariseActivity.this.rewards.size() - 1, rewards);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        refreshLayout = (PtrFrameLayout) findViewById(R.id.head_ptr_frame);
        recyclerView = (LoadRecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new RewardAdapter(recyclerView, R.layout.list_friend_reward_item);
        adapter.setItems(rewards);
        recyclerView.setAdapter(adapter);

        final FrameLayout head = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.seeu_head, null);
        final SeeuHeadRefreshView mocView = (SeeuHeadRefreshView) head.findViewById(R.id.moocView);
        head.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshLayout.setHeaderView(head);
        refreshLayout.addPtrUIHandler(mocView);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadRewards();
            }
        });
        // The first load runs on page 1, 500 ms after setup, rather than through the refresh
        // header.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewards();
            }
        }, 500);
        recyclerView.setOnLoadListener(this);
        adapter.setItemLongClickListener(this);
    }

    @Override
    public void b(ViewGroup parent, View itemView, int position) {
        // position indexes rewards directly, and the liker's user id is read from the id key.
        HashMap reward = rewards.get(position);
        OtherUserActivity.start(this, (String) reward.get("id"));
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a request is pending or after a short page.
        if (idle && hasMore) {
            idle = false;
            page++;
            loadRewards();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allparise);
        // The footer goes in before initViews, so the adapter starts with it as its only item.
        footer.put("hasMore", hasMore);
        footer.put("isFoot", true);
        rewards.add(footer);
        initViews();
    }

    class RewardAdapter extends BaseRecyclerAdapter<HashMap> {

        public RewardAdapter(RecyclerView recyclerView, int layoutResId) {
            super(recyclerView, layoutResId);
        }

        @Override
        protected void fillItem(j helper, int position, HashMap item) {
            // Rows with the isFoot key are the footer; every other row is a liker map with a
            // nickname and an avatar.
            if (item.containsKey("isFoot")) {
                if ((Boolean) item.get("hasMore")) {
                    helper.a(R.id.xlistview_footer_progressbar, View.VISIBLE);
                    helper.a(R.id.xlistview_footer_hint_textview, "正在加载...");
                } else {
                    helper.a(R.id.xlistview_footer_progressbar, View.INVISIBLE);
                    helper.a(R.id.xlistview_footer_hint_textview, "暂无更多");
                }
            } else {
                helper.a(R.id.nicknameTV, (String) item.get("nickname"));
                AVFile file = (AVFile) item.get("avatar");
                // Avatars are shown as 100 by 100 thumbnails of the AVFile.
                String url = file.getThumbnailUrl(false, 100, 100);
                ImageLoaderHelper.displayAskHeadImage(null, (ImageView) helper.c(R.id.mImagAvatar), 500, url);
            }
        }
    }


}
