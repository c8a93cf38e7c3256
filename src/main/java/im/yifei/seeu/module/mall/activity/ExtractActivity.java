/*
 * Withdrawal screen that receives a HashMap holding "remainPoints" from its caller. It shows the
 * remaining points and opens ExtractPointDialog to pick an amount, both on create and when the
 * extract area is tapped. Submit sends the points and an Alipay account to the "applyForCash"
 * cloud function. On success it sets RESULT_OK and finishes, which reaches a caller that used
 * start with request code 12658.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.dialog.ExtractPointDialog;
import util.ToastUtils;

import java.util.HashMap;

public class ExtractActivity extends BaseActivity {
    @Bind(R.id.currentPoint) TextView mCurrentPoint;
    @Bind(R.id.payAccount) EditText mPayAccount;
    @Bind(R.id.extractPoint) TextView mExtractPoint;
    @Bind(R.id.extractMoney) TextView mExtractMoney;

    HashMap data;

    /**
     * -1 means not yet loaded, and extract() does nothing while it stays -1.
     */
    int remainPoints = -1;
    int selectedPoints = 0;

    /**
     * The money shown is points / 10 using integer division, so 125 points shows 12.
     */
    private void setSelectedPoints(int points) {
        mExtractPoint.setText(points + "积分");
        mExtractMoney.setText(getString(R.string.extract_money, points / 10));
        selectedPoints = points;
    }

    public static void start(Activity activity, HashMap data) {
        Intent intent = new Intent(activity, ExtractActivity.class);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, 12658);
    }

    private void loadRemainPoints() {
        // "remainPoints" must be an Integer; a missing key makes the unboxing throw
        // NullPointerException.
        int remain = (int) data.get("remainPoints");

        remainPoints = remain;
        mCurrentPoint.setText(remain + "");
    }

    @OnClick(R.id.extractArea)
    public void extract() {
        if (remainPoints != -1) {
            ExtractPointDialog dialog = new ExtractPointDialog(this);

            dialog.setListener(new ExtractPointDialog.PointExtractListener() {
                @Override
                public void onExtract(int points) {
                    setSelectedPoints(points);
                }
            });
            // The dialog receives selectedPoints / 100, so 300 points gives 3 and the first
            // opening gives 0. The dialog's maximum is capped at the remaining points.
            dialog.setValue(selectedPoints / 100);
            dialog.setMaxPoints(remainPoints);
            dialog.show();
        }
    }

    @OnClick(R.id.currentPointArea)
    public void loadCurrentPoint() {
        // Reloads only when the points view carries a tag.
        if (mCurrentPoint.getTag() != null) {
            loadRemainPoints();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);
        ButterKnife.bind(this);

        // The data must be set before loadRemainPoints reads it. extract() then opens the dialog
        // right away, because remainPoints is no longer -1.
        data = (HashMap) getIntent().getSerializableExtra("data");
        loadRemainPoints();
        extract();
    }

    @OnClick(R.id.submit)
    void submit() {
        // With nothing selected, a hint is shown instead of a request.
        if (selectedPoints == 0) {
            showToast("快去赚取积分来提现吧~");
        } else {
            String account = mPayAccount.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showToast("请输入支付宝账号");
            } else {
                showLoading();
                // The cloud function receives an integer "points" and the account text under
                // "alipay".
                HashMap params = new HashMap<>();
                params.put("points", selectedPoints);
                params.put("alipay", account);
                AVCloud.callFunctionInBackground("applyForCash", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            ToastUtils.showShort("提现申请已成功提交!");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showError(e);
                        }
                        // The loading indicator is dismissed on both success and failure.
                        dismissLoading();
                    }
                });
            }
        }
    }
}
