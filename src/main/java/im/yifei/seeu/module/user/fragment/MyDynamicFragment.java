/*
 * Shows one user's status posts in a pull-to-refresh list, requested by page number through
 * SeeUApiGet.getOneUserAllStatuses with the id read from the host MyUserInfoActivity. When the
 * isFirst argument is true, the first request starts in onActivityCreated; otherwise handle starts
 * it later. Either way, initEvents requests page 1 and wires the list listeners. Every response
 * goes through dealWithResults, which records the last page, switches between the list and an
 * empty-state view, and rebuilds the adapter; lastPage then bounds load-more.
 */
package im.yifei.seeu.module.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.adapter.WeChatAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableListView;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicFragment extends DelayFragment implements
        AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {

    /**
     * Makes startAnimation run the progress bar's exit animation only on the first response.
     */
    private boolean isFirstLoad = true;
    private Animation animation;
    private boolean isFirst = false;
    private RelativeLayout relativeDynamic;
    private TextView tv;
    private ProgressBar progressBar;
    private MocPullToRefreshLayout ptrl;
    private MyPullableListView plv;
    ArrayList<StatusesInfor> statuesInforList = new ArrayList<>();
    int page = 1;
    /**
     * Highest page number the server reported; onLoadMore sends a request only while page is below
     * it.
     */
    int lastPage = 1;
    /**
     * Same codes as the contacts lists: 111 and 222 end a refresh with 0 or 1, and 333, 444 and
     * 555 end a load-more with 0, 1 or 2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    ptrl.refreshFinish(0);
                    break;
                case 222:
                    ptrl.refreshFinish(1);
                    break;
                case 555:
                    ptrl.loadmoreFinish(2);
                    break;
                case 333:
                    ptrl.loadmoreFinish(0);
                    break;
                case 444:
                    ptrl.loadmoreFinish(1);
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_dynamic, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments to be set. A missing isFirst reads as false, which defers the first load
        // to handle.
        isFirst = getArguments().getBoolean("isFirst");
        initView();
        if(isFirst)
            initEvents();
    }

    private void initView(){
        // This runs from onActivityCreated, after onCreateView, so getView() already returns the
        // inflated layout.
        plv = (MyPullableListView) getView().findViewById(R.id.lv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        relativeDynamic = (RelativeLayout) getView().findViewById(R.id.relativeDynamic);
        tv = (TextView) getView().findViewById(R.id.tab_video);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        animation = AnimationUtils.loadAnimation(getActivity(),R.anim.progress_normal_out_to_top);
    }

    private void initEvents(){
        tv.setText("Ta还没有发表动态！快快告诉Ta吧！");
        // The cast requires the host activity to be MyUserInfoActivity, whose userId selects the
        // user.
        getAllStatuses(((MyUserInfoActivity)getActivity()).userId,page);
        plv.setOnScrollListener(this);
        //list点击事件
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                StatusesInfor status = statuesInforList.get(position);
                FriendsCircleDetailActivity.launch(getActivity(), "", status);
            }
        });
    }

    private void dealWithResults(List<StatusesInfor> result, int pageNum){
        startAnimation();
        progressBar.startAnimation(animation);
        if(result.size()>0){
            // The page count is read from the first item's last_page string and parsed to an int.
            String biggestPage = result.get(0).getLast_page();
            lastPage = Integer.parseInt(biggestPage);
            relativeDynamic.setVisibility(View.GONE);
            ptrl.setVisibility(View.VISIBLE);
        }else{
            relativeDynamic.setVisibility(View.VISIBLE);
            ptrl.setVisibility(View.GONE);
        }
        //加载状态值
        if (pageNum > 1) {
            handler.sendEmptyMessage(333);
        } else {
            // Page 1 clears the old posts so a refresh replaces them; later pages append.
            handler.sendEmptyMessage(111);
            statuesInforList.clear();
        }
        statuesInforList.addAll(result);
        AppLog.e("获取所有动态",result+"");
        // A new adapter is built over the whole list on every response, and the layout animation
        // fades its rows in.
        WeChatAdapter mWeChatAdapter = new WeChatAdapter(getActivity());
        mWeChatAdapter.setData(statuesInforList);
        plv.setAdapter(mWeChatAdapter);
        plv.setLayoutAnimation(getAnimationController());
        // Scrolls to the first row of the page just loaded: page 3 gives position 40, and page 1
        // gives 0.
        plv.setSelection((pageNum - 1) * 20);
    }

    public void getAllStatuses(String id, final int pageNum){
        SeeUApiGet.getOneUserAllStatuses(pageNum, id, new AVOnApiCallBackListener<List<StatusesInfor>>() {
            @Override
            public void onResponse(List<StatusesInfor> result) {
                    // pageNum is captured, so the response is handled for the page it requested
                    // even if page changes meanwhile.
                    dealWithResults(result, pageNum);
            }

            @Override
            public void onError(AVException error) {
                // An error also ends the first-load animation and shows the placeholder, then ends
                // the refresh or load-more according to the page number.
                startAnimation();
                AppLog.e("获取动态错误",error.getMessage()+"");
                relativeDynamic.setVisibility(View.VISIBLE);
                ptrl.setVisibility(View.GONE);
                //加载状态值
                if (pageNum > 1) {
                    handler.sendEmptyMessage(444);
                } else {
                    handler.sendEmptyMessage(222);
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On each scroll state change, posts the boolean from AttachUtil.isAdapterViewAttach to
        // EventBus subscribers of that type.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1 ;
        getAllStatuses(((MyUserInfoActivity)getActivity()).userId,page);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // At the last page no request is sent, and code 555 ends the load-more gesture at once.
        if(page<lastPage){
            page++;
            getAllStatuses(((MyUserInfoActivity)getActivity()).userId,page);
            AppLog.e("上啦加载","上啦加载");
        }else{
            handler.sendEmptyMessage(555);
        }
    }

    @Override
    protected void handle() {
        // Deferred path: calls initEvents here only when onActivityCreated did not already.
        if (!isFirst)
            initEvents();
    }

    protected LayoutAnimationController getAnimationController() {
        int duration = 1000;
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        // A delay of 0.50 offsets each row's start by half the 1000 ms duration, so rows fade in
        // 500 ms apart, top to bottom.
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.50f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    private void startAnimation() {
        // Starts the progress bar's exit animation once and hides the bar when it ends; later
        // calls do nothing.
        if(isFirstLoad){
            progressBar.startAnimation(animation);
            isFirstLoad = false;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
