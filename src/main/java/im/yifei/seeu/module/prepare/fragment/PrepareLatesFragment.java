/*
 * Shows a pull-to-refresh, paged list of all statuses, filling page 1 from the cache first and
 * then from the network. Each request runs SeeUApiGet.getAllStatuses on a new thread with a cache
 * policy: CACHE_ONLY at startup, NETWORK_ONLY for a refresh and IGNORE_CACHE for load more. Page-1
 * results reach the handler as message 111, carrying the list and a cached-or-network flag.
 * Load-more results are appended on the UI thread through runOnUiThread. Empty pages and failures
 * post other codes. The shared page counter is advanced before a load more and stepped back when
 * that load fails or comes back empty.
 */
package im.yifei.seeu.module.prepare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.adapter.WeChatAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PrepareLatesFragment extends DelayFragment implements MocPullToRefreshLayout.OnRefreshListener {

    private PullableListView plv;
    WeChatAdapter mWeChatAdapter;
    private MocPullToRefreshLayout ptrl;
    ArrayList<StatusesInfor> statuesInforList = new ArrayList<>();
    int page = 1;

    // 111/222: refresh succeeded/failed; 333/444/555: load more succeeded/failed/nothing more
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (ptrl != null) {
                switch (msg.what) {
                    case 111:
                        // The list is replaced and the adapter notified here because the handler
                        // runs on the thread that created the fragment. arg1 is 1 for a cached page,
                        // which is dropped once a network page has been shown.
                        if (msg.arg1 == 1 && networkLoaded) {
                            break;
                        }
                        if (msg.arg1 == 0) {
                            networkLoaded = true;
                        }
                        // msg.obj is the list passed from onResponse; clearing first makes a
                        // refresh replace the contents instead of appending to them.
                        statuesInforList.clear();
                        statuesInforList.addAll((List<StatusesInfor>) msg.obj);
                        mWeChatAdapter.notifyDataSetChanged();
                        ptrl.refreshFinish(0);
                        plv.setSelection(0);
                        break;
                    case 222:
                        ptrl.refreshFinish(1);
                        break;
                    case 333:
                        mWeChatAdapter.notifyDataSetChanged();
                        ptrl.loadmoreFinish(0);
                        break;
                    case 444:
                        ptrl.loadmoreFinish(1);
                        break;
                    case 555:
                        ptrl.loadmoreFinish(2);
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Holds only the most recently started request thread, because each getAllStatuses call
     * overwrites it.
     */
    private Thread getAllStatuesThread;
    /**
     * Starts false and is set to true only when a network page 1 is shown; nothing resets it, so
     * every later cached page-1 message is dropped.
     */
    private boolean networkLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.latestfragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        plv = (PullableListView) getView().findViewById(R.id.lv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        mWeChatAdapter = new WeChatAdapter(getActivity());
        mWeChatAdapter.setData(statuesInforList);
        plv.setAdapter(mWeChatAdapter);
        ptrl.setOnRefreshListener(this);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items are read straight from statuesInforList, so the clicked position must
                // equal the index in that list.
                StatusesInfor statuses = statuesInforList.get(position);
                LogUtils.e(statuses);
                String liked = "" + statuses.isLiked();
                Intent intent = new Intent(getActivity(), FriendsCircleDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("liked", liked);
                intent.putExtra("statusesInfor", statuses);
                intent.putExtra("isLike", statuses.isLiked());
                intent.putExtra("likeCount", statuses.getLikeCount());
                // The detail screen is started for a result under request code 272 and gets the
                // status, its liked flag as a string and a boolean, and its like count.
                startActivityForResult(intent, 272);
                getActivity().overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
            }
        });
        // Both this cached load and the following refresh use page 1. A cached response that
        // comes after the network one is dropped.
        getAllStatuses(AVQuery.CachePolicy.CACHE_ONLY);
        ptrl.autoRefresh();
    }

    /**
     * The page value is read when the thread runs and again when the response arrives, not when
     * this method is called. The cache policy is captured as a final value for the callbacks.
     */
    public void getAllStatuses(final AVQuery.CachePolicy cachePolicy) {
        getAllStatuesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SeeUApiGet.getAllStatuses(page, cachePolicy, new AVOnApiCallBackListener<List<StatusesInfor>>() {
                    @Override
                    public void onResponse(final List<StatusesInfor> result) {
                        if (page > 1) {//上啦加载
                            if (result.size() > 0) {
                                // If the fragment is no longer attached, the page is neither shown
                                // nor reported to the layout.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // ptrl is null after onDestroy, so a response arriving
                                            // late does nothing.
                                            if (ptrl == null) {
                                                return;
                                            }
                                            ptrl.loadmoreFinish(0);
                                            statuesInforList.addAll(result);
                                            mWeChatAdapter.notifyDataSetChanged();
                                        }
                                    });

                                }
                            } else {
                                // An empty load-more page steps page back so that the same page is
                                // asked for on the next pull.
                                page--;
                                handler.sendEmptyMessage(555);
                            }
                        } else {
                            // For a refresh message 111 replaces the list and notifies the
                            // adapter.
                            handler.obtainMessage(111, cachePolicy == AVQuery.CachePolicy.CACHE_ONLY ? 1 : 0, 0, result).sendToTarget();
                        }

                    }

                    @Override
                    public void onError(AVException error) {
                        AppLog.e("获取动态錯誤返回", "" + error.getMessage());
                        // Cache-read errors are ignored so that a missing cache does not post 222
                        // and end, as failed, the pull refresh that initView starts right after
                        // the cache read.
                        if (cachePolicy == AVQuery.CachePolicy.CACHE_ONLY) {
                            return;
                        }
                        if (page > 1) {
                            page--;
                            handler.sendEmptyMessage(444);
                        } else {
                            handler.sendEmptyMessage(222);
                        }


                    }
                });
            }
        });
        getAllStatuesThread.start();
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // A refresh always goes to the network for page 1, and its result sets networkLoaded in
        // the handler.
        page = 1;
        getAllStatuses(AVQuery.CachePolicy.NETWORK_ONLY);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        page++;
        // Load more skips the cache, and the page is already incremented when the thread reads it.
        getAllStatuses(AVQuery.CachePolicy.IGNORE_CACHE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reacts to the shared static flag through the layout's auto refresh; clearing it stops
        // the other prepare fragment from refreshing for the same flag.
        if (PrepareStatuesFragment.ifRreash) {
            ptrl.autoRefresh();
            PrepareStatuesFragment.ifRreash = false;
        }
    }

    /**
     * Same in-place update as in the attention list: the first entry with a matching status id
     * gets the new counts and liked flag, and the adapter is always notified.
     */
    public void update(StatusesInfor statusesInfor, boolean isLike, int likeCount) {
        LogUtils.e("return", "finding...");
        for (int i = 0; i < statuesInforList.size(); i++) {
            StatusesInfor sInfor = statuesInforList.get(i);
            if (statusesInfor.getStatusId().equals(sInfor.getStatusId())) {
                sInfor.setCommentCount(Integer.parseInt(statusesInfor.getCommentCount()));
                sInfor.setLikeCount(likeCount + "");
                sInfor.setLiked(isLike);
                AppLog.e("return", "has find");
                break;
            }
        }
        mWeChatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Only the reference is cleared; a thread still running keeps going, and its callbacks are
        // stopped by the null ptrl and the cleared handler queue.
        getAllStatuesThread = null;
        ptrl = null;
    }

    @Override
    protected void handle() {

    }
}
