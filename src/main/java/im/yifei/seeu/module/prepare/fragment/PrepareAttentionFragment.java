/*
 * Shows a pull-to-refresh, paged list of statuses from followed users, or a placeholder layout
 * when the current user follows nobody. initView wires the list and adapter, then hasAttention()
 * asks for the contact counts, and only an attention count of at least one enables loading and
 * fetches page 1. Refresh and load-more callbacks adjust the shared page counter and call
 * getMyAttentionStatuses, whose callbacks fill statuesInforList and post codes to the handler,
 * which ends the layout's refresh or load-more animation. onDestroy drops pending messages and
 * nulls ptrl so that late messages do nothing.
 */
package im.yifei.seeu.module.prepare.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.config.model.ContactsNumber;
import im.yifei.seeu.module.common.adapter.WeChatAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PrepareAttentionFragment extends DelayFragment implements MocPullToRefreshLayout.OnRefreshListener {

    private PullableListView plv;
    WeChatAdapter mWeChatAdapter;
    private MocPullToRefreshLayout ptrl;
    ArrayList<StatusesInfor> statuesInforList = new ArrayList<>();
    /**
     * 1-based page number. Load more increments it before the request and decrements it when the
     * request fails or returns nothing, so the next pull asks for the same page again (page 2
     * returns empty, page goes back to 1).
     */
    int page = 1;
    private RelativeLayout relativeAtttention;
    // 111/222: refresh succeeded/failed; 333/444/555: load more succeeded/failed/nothing more
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // ptrl is set to null in onDestroy, so any message that still arrives afterwards is
            // ignored.
            if (ptrl != null) {
                switch (msg.what) {
                    case 111:
                        ptrl.refreshFinish(0);
                        plv.setSelection(0);
                        break;
                    case 222:
                        ptrl.refreshFinish(1);
                        break;
                    case 333:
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
     * Set only by the hasAttention() callbacks; while it is false, getMyAttentionStatuses makes no
     * request and only ends the pull animation.
     */
    private boolean hasAttention = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attentionfragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        plv = (PullableListView) getView().findViewById(R.id.lv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        relativeAtttention = (RelativeLayout) getView().findViewById(R.id.relativeAtttention);
        mWeChatAdapter = new WeChatAdapter(getActivity());
        mWeChatAdapter.setData(statuesInforList);
        ptrl.setOnRefreshListener(this);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is read from the list's adapter, and its liked flag is passed to the
                // detail screen as the string "true" or "false".
                StatusesInfor status = (StatusesInfor) parent.getAdapter().getItem(position);
                String liked = "" + status.isLiked();
                FriendsCircleDetailActivity.launch(getActivity(), liked, (StatusesInfor) parent.getAdapter().getItem(position));
            }
        });
        plv.setAdapter(mWeChatAdapter);
        // Starts the asynchronous follow-count check, which triggers the first page load on
        // success.
        hasAttention();
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getMyAttentionStatuses();
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        page++;
        getMyAttentionStatuses();
        AppLog.e("上啦加载", "上啦加载");
    }

    /**
     * page 1 means refresh and page above 1 means load more; the same page value also decides
     * which handler code reports the outcome.
     */
    public void getMyAttentionStatuses() {
        if (hasAttention) {
            SeeUApiGet.getMyAttentionStatuses(page, new AVOnApiCallBackListener<List<StatusesInfor>>() {
                @Override
                public void onResponse(List<StatusesInfor> result) {
                    if (page > 1) {//上啦加载
                        if (result.size() > 0) {
                            handler.sendEmptyMessage(333);
                        } else {
                            page--;
                            handler.sendEmptyMessage(555);
                        }
                    } else {
                        // For page 1 the list is cleared before the addAll below, so it ends up
                        // holding only the new page; for later pages results are appended, and an
                        // empty page adds nothing.
                        statuesInforList.clear();
                        handler.sendEmptyMessage(111);
                    }
                    AppLog.e("获取所有动态", "" + result);
                    statuesInforList.addAll(result);
                    mWeChatAdapter.setData(statuesInforList);
                    mWeChatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(AVException error) {
                    if (page > 1) {
                        page--;
                        handler.sendEmptyMessage(444);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                }
            });
        } else if (page > 1) {
            page--;
            handler.sendEmptyMessage(555);
        } else {
            handler.sendEmptyMessage(222);
        }
    }

    private void hasAttention() {
        SeeUApiGet.getContactsListTask(User.getCurrentUser(), new AVOnApiCallBackListener<ContactsNumber>() {
            @Override
            public void onResponse(ContactsNumber result) {
                // An attention count below one shows the placeholder and hides the refresh layout;
                // ptrl is checked because it may already be null after onDestroy.
                int attentionNumber = result.attention;
                if (attentionNumber < 1) {
                    hasAttention = false;
                    relativeAtttention.setVisibility(View.VISIBLE);
                    if (ptrl != null) {
                        ptrl.setVisibility(View.GONE);
                    }
                } else {
                    hasAttention = true;
                    Refresh();
                }
            }

            @Override
            public void onError(AVException error) {
                // On failure the placeholder is shown but the refresh layout stays visible.
                hasAttention = false;
                relativeAtttention.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Reloads page 1 directly, without the layout's pull animation.
     */
    private void Refresh() {
        page = 1;
        getMyAttentionStatuses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is a static field on PrepareStatuesFragment that both prepare fragments read
        // and clear, so the first one to resume consumes it and the other does not refresh for it.
        if (PrepareStatuesFragment.ifRreash) {
            Refresh();
            PrepareStatuesFragment.ifRreash = false;
        }
    }

    /**
     * Copies the comment count, like count and liked flag onto the first entry with the same
     * status id, then redraws. With no match only the redraw happens. A comment count that is not
     * numeric makes Integer.parseInt throw NumberFormatException.
     */
    public void update(StatusesInfor statusesInfor, boolean isLike, int likeCount) {
        AppLog.e("return", "finding...");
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
        // Removing queued messages and nulling ptrl stops the handler and the hasAttention
        // callback from touching the layout after destruction.
        handler.removeCallbacksAndMessages(null);
        ptrl = null;
    }

    @Override
    protected void handle() {
        ptrl.autoRefresh();
    }

}
