/*
 * Lists gifts that can be exchanged for points and shows the user's point balance. onCreateView
 * inflates the layout. onActivityCreated then finds the views, attaches an adapter over the shared
 * gifts list, and starts the balance load and the gift load. The balance is cached in myPoint and
 * fetched again on each onResume. Tapping a gift row opens its detail screen. The adapter's
 * exchange button calls exchangeGift, which opens the address screen on success and shows a dialog
 * on error. Callbacks that open screens or read resources check for an attached activity first.
 */
package im.yifei.seeu.module.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.ErrorMessages;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.mall.activity.GiftActivity;
import im.yifei.seeu.module.mall.activity.ReceivingAddressActivity;
import im.yifei.seeu.module.mall.adapter.ExchangeGiftAdapter;
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.module.mall.bean.Point;
import im.yifei.seeu.module.mall.dialog2.NoPointDialog;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExchangeGiftFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private View rootView;
    private ListView listView;
    private TextView pointView;
    private ExchangeGiftAdapter giftAdapter;
    private List<ExchangeGift> gifts = new ArrayList<>();
    /**
     * Cached balance; it stays null until a fetch succeeds.
     */
    Point myPoint = null;
    /**
     * Only page 1 is requested; nothing in this class changes page.
     */
    private int page = 1;

    private void loadPoint(){
        // loadPoint fetches only when no balance is cached; otherwise it redraws the cached one.
        if(myPoint == null){
            CloudApi2.getUserPoints(new ApiCallback<Point>() {
                @Override
                public void onError(AVException e) {
                    ToastUtils.showShort(ErrorMessages.getErrorMessage(e));
                }

                @Override
                public void onSuccess(Point point) {
                    myPoint = point;
                    showPoint();
                }
            });
        } else{
            showPoint();
        }
    }

    private void exchangeGift(final ExchangeGift gift){
        // The activity is captured now so the loading indicator can still be dismissed if the
        // fragment detaches before the reply arrives. The cast requires the host to be a
        // BaseActivity.
        final BaseActivity activity = (BaseActivity)getActivity();
        activity.showLoading();
        CloudApi2.exchangeGift(gift, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // As in onError, a fragment detached by now has no activity and opens nothing.
                if(getActivity() != null){
                    ReceivingAddressActivity.startForGift(getActivity(),gift);
                }
                activity.dismissLoading();
            }

            @Override
            public void onError(AVException e) {
                activity.dismissLoading();
                if(getActivity() != null){
                    // Code 1401 opens a NoPointDialog. Any other error shows its message in a
                    // DeleteDialog with false as its flag.
                    if(e.getCode() == 1401){
                        new NoPointDialog(getActivity()).show();
                    }else{
                        new DeleteDialog(getActivity(), ErrorMessages.getErrorMessage(e), false).show();
                    }
                }
            }
        });
    }

    private void loadGifts(){
        // Entries arrive as raw maps and are converted one by one with ExchangeGift.fromMap.
        CloudApi2.getPresentList(page, new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(List<HashMap> hashMaps) {
                // The page replaces what is shown, so a view made again lists each gift once.
                gifts.clear();
                for(int i=0;i<hashMaps.size();i++){
                    ExchangeGift gift = ExchangeGift.fromMap(hashMaps.get(i));
                    gifts.add(gift);
                }
                // gifts is the same list object given to the adapter in onActivityCreated, so it
                // is filled in place before notifying.
                giftAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showPoint(){
        // A balance that arrives after the fragment is detached has no resources to show it with.
        if(getActivity() == null){
            return;
        }
        // Wraps the %s in the string resource in an orange font tag, then fills in the balance, so
        // Html.fromHtml shows the number in orange. For example, a template "X %s" becomes "X
        // <font color="#FFA500">%s</font>".
        String template = getResources().getString(R.string.my_point_info).replace("%s","<font color=\"#FFA500\">%s</font>");
        // Callers reach this line only after myPoint has been set or checked as non-null.
        String text = String.format(template,myPoint.points);
        pointView.setText(Html.fromHtml(text));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView, which runs before onActivityCreated.
        listView = (ListView) rootView.findViewById(R.id.item_list);
        pointView = (TextView) rootView.findViewById(R.id.tv_exchange_my_point);
        giftAdapter = new ExchangeGiftAdapter(getActivity(),gifts);
        listView.setAdapter(giftAdapter);
        listView.setOnItemClickListener(this);
        pointView.setOnClickListener(this);
        giftAdapter.setListener(new ExchangeGiftAdapter.OnExchangeClickListener() {
            @Override
            public void onClick(ExchangeGift gift) {
                exchangeGift(gift);
            }
        });
        // The balance and the gift list load independently, and each callback updates only its own
        // view.
        loadPoint();
        loadGifts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_exchange_my_point:
                // Tapping the balance text opens ReceivingAddressActivity through startForNew.
                ReceivingAddressActivity.startForNew(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exchange, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes gifts directly, the same list the adapter shows.
        GiftActivity.start(getActivity(), gifts.get(i));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, even with a cached balance, and replaces myPoint, so returning
        // to the fragment shows the latest balance.
        CloudApi2.getUserPoints(new ApiCallback<Point>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(Point point) {
                myPoint = point;
                showPoint();
            }
        });
    }
}
