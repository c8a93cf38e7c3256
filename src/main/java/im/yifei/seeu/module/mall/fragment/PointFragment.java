/*
 * Shows the user's current and total points and sends taps to the extract and history screens.
 * onActivityCreated finds the views, sets the listeners, then loads the account info from a cloud
 * function. The reply fills the point texts and sets canApply and loadFailed. These two flags
 * decide what a tap on current points does: open the extract screen with the info map, retry the
 * load, or show a toast. A result for request 12658 with RESULT_OK reloads the info.
 */
package im.yifei.seeu.module.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.activity.ExtractActivity;
import im.yifei.seeu.module.mall.activity.ExtractHistoryActivity;
import im.yifei.seeu.module.mall.activity.PointHistoryActivity;
import im.yifei.seeu.module.reward.activity.CheckRewardActivity;
import util.ToastUtils;

import java.util.HashMap;

public class PointFragment extends Fragment implements View.OnClickListener {
    private TextView giftToPointRecordView;
    private TextView giftRecordView;
    private TextView currentPointView;
    private TextView historyPointView;
    /**
     * Both flags start false, so a tap on current points before the first reply shows the toast.
     */
    boolean canApply = false;
    boolean loadFailed = false;
    /**
     * Raw account map from the last successful load; it is null until then.
     */
    HashMap info;

    private void bindListeners(){
        giftToPointRecordView.setOnClickListener(this);
        giftRecordView.setOnClickListener(this);
        currentPointView.setOnClickListener(this);
        historyPointView.setOnClickListener(this);
        // Listeners are set before the load starts, so taps work while the request is pending.
        loadAccountInfo();
    }

    private void loadAccountInfo(){
        // The function is called with no parameters. Its reply arrives in done, which casts it to
        // a map and passes it on to onAccount.
        AVCloud.callFunctionInBackground("GetCertificateUserAccount", null, new FunctionCallback() {
            public void onAccount(HashMap hashMap, AVException e) {
                if (e == null) {
                    loadFailed = false;
                    info = hashMap;
                    // A missing isCanApply key counts as false.
                    canApply = info.containsKey("isCanApply") && (boolean) info.get("isCanApply");
                    if(info.containsKey("isCertified") && (boolean)info.get("isCertified")){

                    }
                    // Concatenating with an empty string shows whatever value the map holds,
                    // including the text null if the key is absent.
                    currentPointView.setText(""+info.get("remainPoints"));
                    historyPointView.setText("总积分："+info.get("pointsTotal"));
                } else {
                    // The failure flag makes the next tap on current points retry the load instead
                    // of showing the toast.
                    loadFailed = true;
                    ToastUtils.showShort("积分信息加载失败，请稍后重试");
                }

            }

            @Override
            public void done(Object o, AVException e) {
                onAccount((HashMap)o,e);
            }
        });
    }

    private void findViews(){
        giftToPointRecordView = (TextView) getView().findViewById(R.id.giftToPointRecord);
        giftRecordView = (TextView) getView().findViewById(R.id.giftRecord);
        currentPointView = (TextView) getView().findViewById(R.id.currentPoint);
        historyPointView = (TextView) getView().findViewById(R.id.historyPoint);
    }

    /**
     * Lets the host trigger the current-points tap from outside. It does nothing before findViews
     * has run.
     */
    public void triggerCurrentPoint(){
        if(currentPointView != null){
            currentPointView.performClick();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12658 with RESULT_OK reloads; every other result is ignored.
        if (requestCode == 12658) {
            if (resultCode == Activity.RESULT_OK) {
                loadAccountInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.currentPoint:
                // canApply is checked first, then a failed load retries, and only a successful
                // load that refuses applying shows the toast.
                if (canApply) {
                    ExtractActivity.start(getActivity(), info);
                } else if (loadFailed) {
                    loadAccountInfo();
                } else {
                    ToastUtils.showShort("这周你已经申请提现过了,耐心等待下次吧!");
                }
                break;
            case R.id.historyPoint:
                ExtractHistoryActivity.start(getActivity());
                break;
            case R.id.giftToPointRecord:
                PointHistoryActivity.start(getActivity());
                break;
            case R.id.giftRecord:
                CheckRewardActivity.start(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point,container,false);
    }
}
