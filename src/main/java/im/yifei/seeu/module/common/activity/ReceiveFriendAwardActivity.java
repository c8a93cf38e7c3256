/*
 * Shows invitation rewards: a list of invited users under a header with the claimable reward,
 * invite count, cash already withdrawn and balance. onCreate attaches the header and an empty
 * adapter, then fires three independent cloud requests. One is a cloud function for the claimable
 * amount, one fetches invite statistics and one loads the invited-user list. Their callbacks fill
 * header views or replace the adapter in whatever order they return. A list-load failure is
 * toasted through a Handler that reads the message field.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.bean.MyInviteInfo;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.common.adapter.RewardAdapter;
import im.yifei.seeu.module.common.model.UserRecord;
import im.yifei.seeu.module.mall.activity.AccountActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ReceiveFriendAwardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout headLayout;
    private TextView awardView;
    private TextView balanceView;
    private TextView hadMoneyView;
    private TextView replyAwardView;
    private TextView inviteNumberView;
    private ListView historyList;
    private ImageView backButton;
    private RewardAdapter adapter;
    private PopupWindow popup;
    /**
     * Used as Message.what values that the handler switches on.
     */
    private final int STATUS_SUCCESS = 1;
    private final int STATUS_ERROR = 2;

    /**
     * from must be an Activity, or the cast for the slide animation throws ClassCastException.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, ReceiveFriendAwardActivity.class);
        from.startActivity(intent);
        ((Activity) from).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void initViews() {
        historyList = (ListView) findViewById(R.id.lv_history);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Inflated without a parent, so layout params on the header's root element are not applied.
     * The reply-award text opens AccountActivity through onClick.
     */
    private View createHeaderView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.receive_reward_head, null);
        headLayout = (LinearLayout) headView.findViewById(R.id.headLT);
        awardView = (TextView) headView.findViewById(R.id.tv_award);
        balanceView = (TextView) headView.findViewById(R.id.tv_balance);
        hadMoneyView = (TextView) headView.findViewById(R.id.tv_had_money);
        replyAwardView = (TextView) headView.findViewById(R.id.tv_reply_award);
        inviteNumberView = (TextView)headView.findViewById(R.id.tv_invite_number);
        replyAwardView.setOnClickListener(this);
        headLayout.setOnClickListener(this);

        Analytics.trackError("view", "" + headView);
        return headView;
    }

    /**
     * 加载可提取邀请奖励用的
     */
    public void loadInviteReward() {
        // Calls the named cloud function with no parameters. The result must be a map holding an
        // Integer under "Ub", since a missing key would unbox null and throw. On error the award
        // text keeps its layout default.
        AVCloud.callFunctionInBackground(
                "GetInvitationUb",
                null,
                new FunctionCallback() {

                    public void handleInviteReward(HashMap map, AVException e) {
                        if (e == null) {
                            // For example, Ub = 50 displays "50U币".
                            int ub = (Integer) map.get("Ub");
                            awardView.setText(ub + "U币");
                        }
                    }

                    @Override
                    public void done(Object object, AVException e) {
                        handleInviteReward((HashMap) object, e);
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply_award:
                AccountActivity.start(this, 0);

                break;
            case R.id.iv_back:
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * Written before STATUS_ERROR is sent, so the handler toasts the current text.
     */
    String message = "";

    /**
     * Created during field initialisation on the main thread, so its messages run on the main
     * looper. Returning false also lets Handler.handleMessage run.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_SUCCESS:
                    ToastUtils.showShort(ReceiveFriendAwardActivity.this, "提交成功");
                    popup.dismiss();

                    break;
                case STATUS_ERROR:
                    ToastUtils.showShort(ReceiveFriendAwardActivity.this, message);

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_friend_award);

        initViews();
        // The header goes in before setAdapter, which older ListView versions require.
        historyList.addHeaderView(createHeaderView());
        ArrayList<UserRecord> userList = new ArrayList<>();
        // Starts empty so the header shows at once, before the invited-user list arrives.
        adapter = new RewardAdapter(this, userList);
        historyList.setAdapter(adapter);

        loadInviteReward();
        // Errors are ignored here, and a null result leaves the header texts at their layout
        // defaults.
        CloudApi2.getMyInviteInfo(new ApiCallback<MyInviteInfo>() {
            @Override
            public void onError(AVException e) {
            }

            @Override
            public void onSuccess(MyInviteInfo info) {
                if (info != null) {
                    inviteNumberView.setText(info.getRegistrationText());
                    hadMoneyView.setText(info.getCashText());
                    balanceView.setText(info.getBalanceText());
                }
            }
        });
        // On success a new adapter replaces the placeholder. On failure the error goes through the
        // handler as a toast.
        CloudApi2.getInvitedUsers(new ApiCallback<ArrayList<UserRecord>>() {
            @Override
            public void onError(AVException e) {
                message = "加载失败";
                handler.sendEmptyMessage(STATUS_ERROR);
            }

            @Override
            public void onSuccess(ArrayList<UserRecord> list) {
                adapter = new RewardAdapter(ReceiveFriendAwardActivity.this, list);
                historyList.setAdapter(adapter);
            }
        });

    }

}
