/*
 * Acts as the entry screen of identity verification: on creation it queries the user's
 * certification status, then either shows this agreement page or forwards to the screen for that
 * status and closes. On the page, a pair of check images sets whether the apply button is
 * selected, and only a selected button opens VideoAuthenticationActivity. The agreement address
 * for the read link is fetched in the background.
 */
package im.yifei.seeu.module.authentication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.module.auth.activity.AuthStatusActivity;
import im.yifei.seeu.module.auth.activity.AuthSubmitActivity;
import im.yifei.seeu.module.auth.activity.BaseAuthActivity;
import im.yifei.seeu.module.common.SeeULoading;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthenticatiuonAuthorityActivity extends BaseAuthActivity implements View.OnClickListener {
    ImageView chooseImage;
    ImageView noChooseImage;
    TextView readText;
    TextView applyText;
    SeeULoading loading;
    /**
     * Holds the agreement address once loadProtocolUrl succeeds; until then the read link passes
     * this initial value to the web page screen.
     */
    String agreementUrl = "";

    /**
     * The context must be an Activity, since it is cast to apply the slide-in transition;
     * CLEAR_TOP closes any screens above an existing instance in the task instead of stacking a
     * new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthenticatiuonAuthorityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * 操作认证
     */
    public void handleAuthStatus(int result){
        // Statuses -1, 0, 1, 2 and 9 keep the user here by swapping the loading view for the
        // content; -1 is the value VideoAuditActivity writes when the user quits, so a quit lands
        // back on this page. A value with no case leaves the loading view showing.
        switch (result){
            case -1:
            case 0:
            case 1:
            case 2:
            case 9:
                loading.showContent();
                break;
            case 3:  //视频认证审核中
                VideoAuditActivity.start(this);
                this.finish();
                break;
            case 4:  //视频认证之后,提交其它信息
                AuthSubmitActivity.start(this);
                this.finish();
                break;
            case 5:  //视频认证失败
                AuthStatusActivity.start(this, AuthStatusActivity.AuthStatus.notPassVideo);
                loading.showContent();
                this.finish();
                break;
            case 6:  //基本信息认证中
                AuthStatusActivity.start(this, AuthStatusActivity.AuthStatus.submit);
                this.finish();
                break;
            case 7:  //成功授权
                AuthStatusActivity.start(this, AuthStatusActivity.AuthStatus.auth);
                this.finish();
                break;
            case 8:  //认证未通过
                AuthStatusActivity.start(this, AuthStatusActivity.AuthStatus.notPass);
                this.finish();
                break;
        }
    }


    public void initViews(){
        chooseImage = (ImageView) findViewById(R.id.mImagChoose);
        noChooseImage = (ImageView) findViewById(R.id.mImagNoChoose);
        readText = (TextView) findViewById(R.id.readTV);
        applyText = (TextView) findViewById(R.id.applyTV);
        chooseImage.setOnClickListener(this);
        noChooseImage.setOnClickListener(this);
        readText.setOnClickListener(this);
        applyText.setOnClickListener(this);
        applyText.setSelected(true);
        loading = new SeeULoading(findViewById(R.id.seeu_loading_layout), findViewById(R.id.contentView));
        // The retry action of the failed state reruns the status query.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAuthStatus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the visible image swaps it for the other and mirrors the choice in the apply
            // button's selected state, which is the only flag the applyTV case checks.
            case R.id.mImagChoose:
                chooseImage.setVisibility(View.GONE);
                noChooseImage.setVisibility(View.VISIBLE);
                applyText.setSelected(false);
                break;
            case R.id.mImagNoChoose:
                chooseImage.setVisibility(View.VISIBLE);
                noChooseImage.setVisibility(View.GONE);
                applyText.setSelected(true);
                break;
            case R.id.readTV:
                NewAgreenmentActivity.start(this,agreementUrl);
                break;
            case R.id.applyTV:
                if(applyText.isSelected()){
                    VideoAuthenticationActivity.start(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_authority);
        initViews();
        // Registering here pairs with unregister in onDestroy; the status check and the protocol
        // load then run concurrently and may finish in either order.
        EventBus.getDefault().register(this);
        reportViewed();
        checkAuthStatus();
        loadProtocolUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called by EventBus for each posted StringHolder; VideoAuditActivity posts "authfinish" when
     * it is created, which closes this screen if it is still open.
     */
    public void onEvent(StringHolder stringHolder){
        LogUtils.b(stringHolder);
        if(stringHolder.value.equals("authfinish")){
            this.finish();
        }
    }

    /**
     * 检查认证状态
     */
    public void checkAuthStatus(){
        loading.showLoading();
        // Only the first element of the result list is read, and its "status" value goes to
        // handleAuthStatus; an empty list simply shows the page, while a failed call shows the
        // retry view.
        AVCloud.callFunctionInBackground("GetUserCertifyInfo", null, new FunctionCallback<ArrayList>() {
            @Override
            public void done(ArrayList arrayList, AVException e) {
                if(e == null){
                    if(arrayList.size() > 0){
                        HashMap map = (HashMap) arrayList.get(0);
                        int result = (Integer) map.get("status");
                        handleAuthStatus(result);
                    }else {
                        loading.showContent();
                    }
                }else {
                    loading.showFailed();
                }
            }
        });
    }

    /**
     * 加载认证协议地址
     */
    public void loadProtocolUrl() {
        // On failure the agreement address keeps its initial value and the error message is shown
        // as a toast.
        AVCloud.callFunctionInBackground("GetSeeUSecretaryProtocol", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if(e == null){
                    agreementUrl = (String) hashMap.get("url");
                }else {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }


}
