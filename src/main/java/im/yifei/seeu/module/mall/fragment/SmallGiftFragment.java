/*
 * Shows a grid of nine small gifts with their prices. Tapping one adds its price to the host
 * SendGiftActivity's running cost and toggles that cell's selection.
 */
package im.yifei.seeu.module.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.mall.activity.SendGiftActivity;
import im.yifei.seeu.module.user.adapter.GiftAdapter;

public class SmallGiftFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private GiftAdapter adapter;

    private int[] icons = new int[]{
            R.drawable.gift1,
            R.drawable.gift2,
            R.drawable.gift3,
            R.drawable.gift4,
            R.drawable.gift5,
            R.drawable.gift6,
            R.drawable.gift7,
            R.drawable.gift8,
            R.drawable.gift9
    };

    /**
     * Entries pair with icons by index: gift1 to gift3 cost 10 each and gift9 costs 200. The two
     * arrays must keep the same length.
     */
    private int[] prices = new int[]{
            10,10,10,20,20,50,50,100,200
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (GridView) getView().findViewById(R.id.gv);
        adapter = new GiftAdapter(getActivity(),icons,prices);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are dropped.
        return inflater.inflate(R.layout.fragment_gift,null);
    }

    /**
     * The host must be a SendGiftActivity. The grid's adapter is the same GiftAdapter stored in
     * adapter, so the price and the toggled selection refer to the same cell.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((SendGiftActivity)getActivity()).addCost(adapter.getPrice(i));
        ((GiftAdapter)adapterView.getAdapter()).toggleSelected(i);
    }
}
