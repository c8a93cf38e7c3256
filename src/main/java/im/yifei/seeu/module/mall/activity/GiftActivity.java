/*
 * Shows one exchangeable gift, passed in by start as a parcelable "gift" extra, and lets the user
 * redeem it. onCreate binds the views, reads the extra and fills the screen through bindGift. The
 * exchange button sends the gift to CloudApi2.exchangeGift while a loading indicator shows. On
 * success the same gift is handed to ReceivingAddressActivity; error code 1401 opens a no-points
 * dialog and any other error a message dialog.
 */
package im.yifei.seeu.module.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.ErrorMessages;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.module.mall.dialog2.NoPointDialog;
import im.yifei.seeu.util.ImageLoaderHelper;

public class GiftActivity extends BaseActivity implements View.OnClickListener {

    TextView nameView; // 礼物名称
    TextView typeView;  // 礼物类型
    TextView exchangeButton; // 兑换按钮
    TextView descView; // 礼物描述文字
    TextView pointView;
    ImageView giftImage; // 礼物图像
    ImageView homeButton; // 返回按钮

    ExchangeGift gift;

    /**
     * The gift must be Parcelable, because onCreate reads it back with getParcelableExtra under
     * the same "gift" key.
     */
    public static void start(Context context, ExchangeGift gift) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra("gift", gift);
        context.startActivity(intent);
    }

    /**
     * The value is formatted with %s, so "120" is shown as 所需积分：120.
     */
    private void showPoints(String points) {
        pointView.setText(String.format("所需积分：%s", points));
    }

    private void bindGift() {
        // Concatenating with "" turns the numeric points into the string that showPoints expects.
        showPoints("" + gift.points);
        nameView.setText(gift.name);
        ImageLoaderHelper.displayImageSimple(this, giftImage, 0, gift.imageUrl);
        descView.setText(gift.description);
    }

    private void exchangeGift() {
        showLoading();
        // Both callbacks call dismissLoading after opening their dialog or the next screen, so the
        // loading shown just above is cleared on either outcome.
        CloudApi2.exchangeGift(gift, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e1) {
                // 1401: not enough points for this gift
                if (e1.getCode() == 1401) {
                    new NoPointDialog(GiftActivity.this).show();
                } else {
                    new DeleteDialog(GiftActivity.this,
                            ErrorMessages.getErrorMessage(e1),false).show();
                }
                dismissLoading();
            }

            @Override
            public void onSuccess(Object result) {
                // The same gift object goes on to the address screen, whose confirm button sends
                // the final exchange request together with the chosen address.
                ReceivingAddressActivity.startForGift(GiftActivity.this, gift);
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                this.finish();
                // This is called right after finish so the screen leaves with the left/right slide
                // animation instead of the default one.
                overridePendingTransition(
                        R.anim.normal_in_from_left,
                        R.anim.normal_out_to_right);
                break;
            case R.id.btn_exchange:
                exchangeGift();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        nameView = (TextView) findViewById(R.id.gift_name);
        typeView = (TextView) findViewById(R.id.gift_type);
        descView = (TextView) findViewById(R.id.gift_desc);
        pointView = (TextView) findViewById(R.id.gift_point);
        exchangeButton = (TextView) findViewById(R.id.btn_exchange);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        giftImage = (ImageView) findViewById(R.id.gift_image);

        exchangeButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // When the extra is missing, the activity closes before bindGift, which would otherwise
        // read fields of a null gift.
        gift = getIntent().getParcelableExtra("gift");
        if (gift == null) {
            finish();
            return;
        }
        bindGift();
    }

}
