/*
 * Shows the gift-exchange layout, where tapping the charge label opens BuyUIconActivity.
 */
package im.yifei.seeu.module.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

public class ExchangeGiftActivity extends BaseActivity {

    TextView chargeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_gift);
        chargeText = (TextView) findViewById(R.id.tv_charge);
        // Uses ExchangeGiftActivity.this as the context, because BuyUIconActivity.start casts its
        // context to Activity.
        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyUIconActivity.start(ExchangeGiftActivity.this);
            }
        });
    }
}
