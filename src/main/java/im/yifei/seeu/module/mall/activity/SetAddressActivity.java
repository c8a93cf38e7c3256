/*
 * Collects a delivery address (receiver, phone, postcode, region and detail) and saves it through
 * CloudApi3.setAddress. onCreate looks up the views and builds three index-parallel lists of
 * provinces, cities and districts from the address.json asset, then hands them to pickerView. If
 * the activity was opened through startWithAddress, onCreate also pre-fills the form from the
 * intent extras. Saving first runs validateInput, which copies the edit texts into the fields that
 * submitAddress later reads, so the two must run in that order. A region choice is written into
 * cityText as province, city and district joined with no separator, and that text is sent as
 * "pca".
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.bigkoo.pickerview.a_2;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import util.StreamUtils;
import util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 馈赠地址填写页
 */
public class SetAddressActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent(context, SetAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Works like start but passes an existing address as extras. fillFromIntent puts each non-null
     * extra into its view, and objectId, read in initViews, is sent as "target" when saving.
     */
    public static void startWithAddress(Context context,
                                        String receiver,
                                        String phone,
                                        String postcode,
                                        String address,
                                        String pca,
                                        String objectId) {
        Intent intent = new Intent(context, SetAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("name", receiver);
        intent.putExtra("phone", phone);
        intent.putExtra("postcode", postcode);
        intent.putExtra("address", address);
        intent.putExtra("pca", pca);
        intent.putExtra("objectId", objectId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImagBack:
                finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.mImagSave:
                // Loading is shown only after every check passes. submitAddress dismisses it on
                // error, and on success it finishes the activity.
                if (validateInput()) {
                    showLoading();
                    submitAddress();
                }
                break;
            case R.id.cityTV:
                pickerView.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    ImageView backButton, saveButton;
    TextView cityText;
    EditText nameEdit, phoneEdit, postcodeEdit, addressEdit;

    /**
     * Filled from the extras on open and overwritten by validateInput on save. submitAddress reads
     * receiver, phone, detailAddress and postcode from these fields, not from the views.
     */
    String receiver, phone, detailAddress, postcode, pca;
    /**
     * Non-null only when startWithAddress passed one, and it decides whether the save request
     * carries "target".
     */
    String objectId;

    a_2 pickerView;
    JSONObject addressJson;

    /**
     * Index-parallel lists: provinces[i] names a province, cities[i] holds its city names, and
     * districts[i][j] holds the districts of cities[i][j]. parseAddressJson adds the entries for
     * one province to all three lists together.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<ArrayList<ArrayList<String>>>();


    private void initPicker() {

        pickerView = new a_2(this);


        // The lists are filled here, before they are handed over on the next line.
        loadAddressData();
        pickerView.a(provinces, cities, districts, true);

        String text1 = "";
        String text2 = "";
        String text3 = "";
        pickerView.a(text1, text2, text3);

        pickerView.a(0, 0, 0);

        // The three indices address the parallel lists, so (2, 0, 5) gives provinces[2] +
        // cities[2][0] + districts[2][0][5] as one string.
        pickerView.a(new a_2.a_3() {
            @Override
            public void a(int options1, int options2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = provinces.get(options1)
                        + cities.get(options1).get(options2)
                        + districts.get(options1).get(options2).get(options3);
                cityText.setText(tx);
            }
        });

    }

    /**
     * Read errors are swallowed here, and parsing still follows.
     */
    private void loadAddressData() {
        try {
            readAddressJson();
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        parseAddressJson();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mImagBack);
        saveButton = (ImageView) findViewById(R.id.mImagSave);
        cityText = (TextView) findViewById(R.id.cityTV);
        nameEdit = (EditText) findViewById(R.id.nameET);
        phoneEdit = (EditText) findViewById(R.id.phoneET);
        postcodeEdit = (EditText) findViewById(R.id.postalCodeET);
        addressEdit = (EditText) findViewById(R.id.detailedAddressET);

        objectId = getIntent().getStringExtra("objectId");

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cityText.setOnClickListener(this);

    }

    /**
     * Only non-null extras overwrite the views, so a plain start leaves whatever the layout shows.
     */
    private void fillFromIntent() {
        receiver = getIntent().getStringExtra("name");
        if (receiver != null) {
            nameEdit.setText(receiver);
        }

        phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            phoneEdit.setText(phone);
        }

        postcode = getIntent().getStringExtra("postcode");
        if (postcode != null) {
            postcodeEdit.setText(postcode);
        }

        detailAddress = getIntent().getStringExtra("address");
        if (detailAddress != null) {
            addressEdit.setText(detailAddress);
        }

        pca = getIntent().getStringExtra("pca");
        if (pca != null) {
            cityText.setText(pca);
        }

    }

    /**
     * Checks run in order and stop at the first empty field, which gets an error message and
     * focus. The region check compares cityText with the literal 省、市、区, so a region that was
     * chosen or pre-filled passes it. Returns true only when every check passes.
     */
    private boolean validateInput() {
        receiver = nameEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        detailAddress = addressEdit.getText().toString();
        postcode = postcodeEdit.getText().toString();

        if (TextUtils.isEmpty(receiver)) {
            nameEdit.setError("收件人姓名不能为空");
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError("联系电话不能为空");
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError("联系电话不能为空");
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(detailAddress)) {
            addressEdit.setError("详细地址不能为空");
            addressEdit.requestFocus();
        } else if (TextUtils.isEmpty(postcode)) {
            postcodeEdit.setError("邮政编码不能为空");
            postcodeEdit.requestFocus();
        } else if (cityText.getText().toString().equals("省、市、区")) {
            ToastUtils.showShort(this, "请先设置省市区");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole asset into one string before parsing it into addressJson.
     */
    private void readAddressJson() throws IOException, JSONException {

        InputStream is = getAssets().open("address.json");
        String jsonStr = StreamUtils.readAll(is);
        is.close();

        addressJson = new JSONObject(jsonStr);

    }

    private void parseAddressJson() {
        try {
            JSONArray provinceList = addressJson.getJSONArray("citylist");
            for (int i = 0; i < provinceList.length(); i++) {
                JSONObject provinceJSON = provinceList.getJSONObject(i);
                String provinceName = provinceJSON.getString("p");
                JSONArray cityList = provinceJSON.getJSONArray("c");

                // Only the first city is tested. If it has no "a" array, the province is treated
                // as having no district level, and its cities become district entries under one
                // placeholder city. An empty "c" array makes this call throw.
                JSONObject cityTest = cityList.getJSONObject(0);
                boolean noDistrict = !cityTest.has("a");

                ArrayList<String> provCities = new ArrayList<String>();
                ArrayList<ArrayList<String>> provDistricts = new ArrayList<ArrayList<String>>();

                ArrayList<String> autoActive = new ArrayList<String>();
                // Example: cities X and Y without "a" give cities[i] = [直辖市] and districts[i] =
                // [[X, Y]], so picking X reads as province + 直辖市 + X.
                if (noDistrict) {
                    provCities.add("直辖市");
                }

                for (int j = 0; j < cityList.length(); j++) {
                    JSONObject cityJSON = cityList.getJSONObject(j);
                    String cityName = cityJSON.getString("n");
                    if (noDistrict) {
                        autoActive.add(cityName);
                    } else {
                        provCities.add(cityName);
                        JSONArray districtList = cityJSON.getJSONArray("a");

                        ArrayList<String> cityDistricts = new ArrayList<String>();

                        for (int k = 0; k < districtList.length(); k++) {
                            JSONObject cityDistrict = districtList.getJSONObject(k);
                            String districtName = cityDistrict.getString("s");
                            cityDistricts.add(districtName);
                        }

                        provDistricts.add(cityDistricts);
                    }
                }
                if (noDistrict) {
                    provDistricts.add(autoActive);
                }

                // All three lists grow only after a province has parsed completely. A
                // JSONException ends the whole loop, which keeps just the provinces finished
                // before it, and the lists stay aligned.
                provinces.add(provinceName);
                cities.add(provCities);
                districts.add(provDistricts);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Drops the parsed tree once its data is held in the lists.
        addressJson = null;
    }

    public void submitAddress() {
        //     address : String , //详细地址
        //     phone ： String ， // 联系电话
        //     postcode ： String，//邮编
        //     receiver ：String ,//收件人


        HashMap<String, String> params = new HashMap<>();
        // Taken from the displayed text rather than the pca field, so a region picked after
        // opening is the one that gets saved.
        params.put("pca", cityText.getText().toString());
        params.put("address", detailAddress);
        params.put("phone", phone);
        params.put("postcode", postcode);
        params.put("receiver", receiver);

        if (objectId != null) {
            params.put("target", objectId);
        }

        CloudApi3.setAddress(params, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                dismissLoading();
                showError(e);
            }

            @Override
            public void onSuccess(Object aObject) {
                ToastUtils.showShort(SetAddressActivity.this, "设置成功");
                SetAddressActivity.this.finish();
                // Refetches the current user so that later reads of User.getCurrentUser() reflect the
                // saved address.
                User.getCurrentUser().fetchInBackground(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);
        // initViews must run first, because the later steps use the views it looks up.
        initViews();
        initPicker();
        fillFromIntent();
    }


}
