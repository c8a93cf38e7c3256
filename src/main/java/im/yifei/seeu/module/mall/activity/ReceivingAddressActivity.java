/*
 * Lets the user pick a delivery address and finish redeeming a gift. The static starters open it
 * with CLEAR_TOP and a slide animation, optionally carrying the gift. onResume reloads the address
 * list from CloudApi2; tapping an entry opens it for editing and a long press deletes it after
 * confirmation. The chosen address arrives over EventBus and is copied into the selection fields.
 * The confirm button checks those fields, asks UserApi to make the address the default and
 * CloudApi3 to exchange the gift, then shows a success popup.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.api.UserApi;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.mall.adapter.ReceivingAddressAdapter;
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.module.mall.bean.OrderInfo;
import im.yifei.seeu.module.ranking.activity.RankingTypeEvent;
import util.ToastUtils;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceivingAddressActivity extends BaseActivity implements View.OnClickListener {

    ImageView saveButton;
    TextView confirmButton;
    RelativeLayout newAddressLayout;
    ListView addressList;
    ReceivingAddressAdapter addressAdapter;
    /**
     * This is set only when the starting Intent carries a "gift" extra. After startForNew it stays
     * null, and confirming then asks the user to choose a gift.
     */
    ExchangeGift gift;

    //弹窗
    public TextView costView ;
    public TextView nameView;
    public TextView phoneView;
    public TextView addressView;
    private PopupWindow popupWindow;
    private View popupView;
    public ImageView closeButton;
    public ImageView giftImage;
    public TextView giftNameView;

    /**
     * The context must be an Activity, because it is cast for overridePendingTransition. CLEAR_TOP
     * closes any activities stacked above an existing instance of this screen in the task.
     */
    public static void startForNew(Context context) {
        Intent intent = new Intent(context, ReceivingAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Works like startForNew but also passes the gift under "gift", which onCreate reads back.
     */
    public static void startForGift(Context context, ExchangeGift gift) {
        Intent intent = new Intent(context, ReceivingAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gift", gift);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * This list is shared with ReceivingAddressAdapter. Its positions are the indexes that item
     * clicks, deletes and address events use.
     */
    List<OrderInfo> addresses = new ArrayList<>();

    /**
     * These fields hold the selected address and are filled only by onEventMainThread. They stay
     * null until an address event arrives; address joins the pca text with the street address.
     */
    public String receiverName;
    public String phone;
    public String address;
    public String postcode;
    public String addressId;

    private void submitGift() {
        // A successful result is ignored and only failures are reported; onClick sends the
        // exchange whatever this returns.
        UserApi.setDefaultAddress(addressId, new ApiCallback<HashMap>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(HashMap result) {
            }
        });
    }

    private void loadAddresses() {
        CloudApi2.getAddressList(new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                showError(e);
            }

            @Override
            public void onSuccess(List<HashMap> result) {
                // The list is cleared inside onSuccess, so a failed reload keeps the previous
                // entries while a successful one replaces them.
                addresses.clear();
                for (int i = 0; i < result.size(); i++) {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setReceiver((String) result.get(i).get("receiver"));
                    orderInfo.setPhone((String) result.get(i).get("phone"));
                    orderInfo.setAddress((String) result.get(i).get("address"));
                    orderInfo.setPostcode((String) result.get(i).get("postcode"));
                    orderInfo.setPca((String) result.get(i).get("pca"));
                    orderInfo.setObjectId((String) result.get(i).get("objectId"));
                    addresses.add(orderInfo);
                }
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    private void saveExchange() {
        // The gift id is sent together with the selected address fields, and the success popup
        // appears only when this request succeeds.
        CloudApi3.exchangePresent(gift.objectId, address, phone, postcode,
                receiverName, new ApiCallback<HashMap>() {
                    @Override
                    public void onError(AVException e) {
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onSuccess(HashMap result) {
                        showSuccessPopup();
                    }
                });
    }

    private void showSuccessPopup() {
        // Nothing is shown once the activity is finishing, since the popup attaches to this
        // activity's window.
        if (!isFinishing()) {
            // The popup and its views are built only once, and their texts are set during that
            // build, so they show the gift and address as they were at that moment.
            if (popupWindow == null) {
                popupView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_gift, null);
                popupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                giftNameView = (TextView) popupView.findViewById(R.id.giftNameTV);
                costView = (TextView) popupView.findViewById(R.id.costNumTV);
                nameView = (TextView) popupView.findViewById(R.id.nameTV);
                phoneView = (TextView) popupView.findViewById(R.id.phoneTV);
                addressView = (TextView) popupView.findViewById(R.id.adressTV);
                closeButton = (ImageView) popupView.findViewById(R.id.mImagExsit);
                giftImage = (ImageView) popupView.findViewById(R.id.mImagGift);

                ImageLoaderHelper.displayExactImage(this, giftImage, 0, gift.imageUrl);

                giftNameView.setText(gift.name);
                // The cost is shown as a negative value, for example 200 points is shown as
                // "-200".
                costView.setText("-" + gift.points);
                nameView.setText(receiverName);
                phoneView.setText(phone);
                addressView.setText(address);

                // Tapping the close icon dismisses the popup and finishes the activity. A tap
                // anywhere else on the popup only dismisses it and leaves the screen open.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.mImagExsit:
                                popupWindow.dismiss();
                                finish();
                                break;
                        }
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                };
                closeButton.setOnClickListener(listener);
                popupView.setOnClickListener(listener);
            }
            // Only the exchange request on the confirm path calls this method, and the isShowing
            // check keeps the popup from being shown twice.
            if (null != popupWindow && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * The same position is removed from addresses on success, so it must still point at the
     * deleted entry. Both callbacks call dismissLoading to clear the loading shown from the
     * long-press dialog.
     */
    protected void deleteAddress(final Context context, final String objectId, final int position) {
        CloudApi.deleteAddress(objectId, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                dismissLoading();
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                ToastUtils.showShort(context, "删除成功");
                addresses.remove(position);
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This must run before onCreate sets the item listeners, which use addressList.
     */
    public void initViews() {
        //初始化
        saveButton = (ImageView) findViewById(R.id.mImagSave);
        newAddressLayout = (RelativeLayout) findViewById(R.id.setNewAdreaRV);
        confirmButton = (TextView) findViewById(R.id.sureChargeTV);
        addressList = (ListView) findViewById(R.id.addressLV);
        addressAdapter = new ReceivingAddressAdapter(this, addresses);
        addressList.setAdapter(addressAdapter);

        newAddressLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setNewAdreaRV:
                SetAddressActivity.start(this);
                break;
            case R.id.sureChargeTV:
                // All four address fields must first be set by an address event; after that a gift
                // with an objectId is required.
                if (receiverName == null || phone == null || postcode == null || address == null) {
                    ToastUtils.showShort(this, "请先设置地址");
                } else if (gift == null || gift.objectId == null) {
                    ToastUtils.showShort(this, "请先选定兑换礼物");
                } else {
                    // With a known addressId both requests are sent, and only the exchange success
                    // calls showSuccessPopup.
                    if (addressId != null) {
                        submitGift();
                    }
                    saveExchange();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_address);

        initViews();
        // Registration here is undone in onDestroy, so address events are received only while this
        // activity exists.
        EventBus.getDefault().register(this);

        if (getIntent().hasExtra("gift")) {
            gift = getIntent().getParcelableExtra("gift");
        }

        //监听地址列表被选中的哪个item
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetAddressActivity.startWithAddress(ReceivingAddressActivity.this,
                        addresses.get(position).getReceiver(), addresses.get(position).getPhone(),
                        addresses.get(position).getPostcode(), addresses.get(position).getAddress(),
                        addresses.get(position).getPca(), addresses.get(position).getObjectId());
            }
        });
        //长按删除地址
        addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true below consumes the long press, so the item click does not also
                // fire.
                final DeleteDialog dialog = new DeleteDialog(ReceivingAddressActivity.this, "是否删除");
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingWithMessage(getString(R.string.loading));
                        deleteAddress(ReceivingAddressActivity.this, addresses.get(position).getObjectId(), position);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each RankingTypeEvent here on the main thread. A type containing 地址
     * carries a list index: "2地址" becomes position 2 and selects addresses.get(2). A non-numeric
     * remainder throws NumberFormatException, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void onEventMainThread(RankingTypeEvent rankingTypeEvent) {
        String type = rankingTypeEvent.getType();
        if (type.contains("地址")) {
            int position = Integer.parseInt(type.replace("地址", ""));
            receiverName = addresses.get(position).getReceiver();
            phone = addresses.get(position).getPhone();
            address = addresses.get(position).getPca() + addresses.get(position).getAddress();
            postcode = addresses.get(position).getPostcode();
            addressId = addresses.get(position).getObjectId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAddresses();
    }
}
