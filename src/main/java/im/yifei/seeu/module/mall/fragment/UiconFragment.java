/*
 * Shows the user's balance from CloudApi2.getUserUb, together with the recharged and expired
 * amounts, and opens recharge history, purchase history, invite reward records or the buy screen
 * on a tap. onCreateView stores rootView. onActivityCreated then finds the views in it and sets
 * the listeners. The balance is fetched on every onResume, which runs after onActivityCreated, so
 * the text views exist before any request starts.
 */
package im.yifei.seeu.module.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.mall.activity.BuyUIconActivity;
import im.yifei.seeu.module.mall.activity.PurchaseHistoryActivity;
import im.yifei.seeu.module.mall.activity.RechargeHistoryActivity;
import im.yifei.seeu.module.mall.activity.RewardRecordActivity;
import im.yifei.seeu.module.mall.bean.Ub;

public class UiconFragment extends Fragment implements View.OnClickListener {
    private TextView chargeRecordView;
    private TextView buyRecordView;
    private TextView inviteRewardRecordView;
    /**
     * ubView, rechargeView and timeOutView are written only by the onResume callback. chargeView
     * is the only one of these four that gets a click listener.
     */
    TextView ubView;
    TextView rechargeView;
    TextView timeOutView;
    TextView chargeView;
    View rootView;

    /**
     * Only the three record views and chargeView respond to taps; the three amount views get no
     * listener.
     */
    private void setClickListeners() {
        chargeRecordView.setOnClickListener(this);
        buyRecordView.setOnClickListener(this);
        inviteRewardRecordView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
    }

    private void findViews() {
        chargeRecordView = (TextView) rootView.findViewById(R.id.chargeRecord);
        buyRecordView = (TextView) rootView.findViewById(R.id.buyRecord);
        inviteRewardRecordView = (TextView) rootView.findViewById(R.id.inviteRewardRecordTV);
        ubView = (TextView) rootView.findViewById(R.id.ub);
        rechargeView = (TextView) rootView.findViewById(R.id.rechargeTV);
        timeOutView = (TextView) rootView.findViewById(R.id.isTimeOut);
        chargeView = (TextView) rootView.findViewById(R.id.chargeTV);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setClickListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chargeRecord:
                RechargeHistoryActivity.start(getActivity());
                break;
            case R.id.buyRecord:
                PurchaseHistoryActivity.start(getActivity());
                break;
            case R.id.inviteRewardRecordTV:
                RewardRecordActivity.start(getActivity());
                break;
            case R.id.chargeTV:
                BuyUIconActivity.start(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_uicon,container,false);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        CloudApi2.getUserUb(new ApiCallback<Ub>() {
            @Override
            public void onError(AVException e) {
                // On error, all three amounts show zero with their signs, which replaces any
                // numbers from an earlier fetch.
                ubView.setText("0");
                timeOutView.setText("-0");
                rechargeView.setText("+0");
            }

            @Override
            public void onSuccess(Ub ub) {
                // Concatenating with an empty string turns the balance into text.
                ubView.setText(""+ub.balance);
                rechargeView.setText("+"+ub.recharge);
                // Math.abs drops any sign before the minus is added, so an expired value of -30 or
                // 30 both display as -30.
                timeOutView.setText("-"+Math.abs(ub.expired));
            }
        });
    }
}
