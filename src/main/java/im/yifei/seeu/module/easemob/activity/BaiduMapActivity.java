/*
 * Takes one location fix from the Baidu LocationClient and returns it as the activity result. The
 * listener stores latitude, longitude and address in fields and stops the client after the first
 * fix. The send button reads those fields whenever it is pressed, so before any fix arrives it
 * returns 0, 0 and a null address. onDestroy stops the client as well, for the case where no fix
 * ever came.
 */
package im.yifei.seeu.module.easemob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

/**
 * 发送位置: shows where the phone is and returns latitude, longitude and address to the chat.
 */
public class BaiduMapActivity extends BaseActivity {
    private LocationClient locationClient;
    private double latitude, longitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        final TextView addressText = (TextView) findViewById(R.id.tv_location_address);
        // The result carries whatever fix has arrived so far; the chat screen gets it only through
        // setResult with RESULT_OK.
        findViewById(R.id.btn_location_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        locationClient = new LocationClient(this);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        locationOption.setAddrType("all");//返回的定位结果包含地址信息
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddrStr();
                addressText.setText(address);
                // Stopping in the first callback gives a single fix rather than continuous
                // updates, so the address on screen no longer changes.
                locationClient.stop();
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        });
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        super.onDestroy();
    }
}
