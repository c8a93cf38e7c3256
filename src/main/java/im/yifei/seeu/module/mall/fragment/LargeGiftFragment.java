/*
 * Shows a grid of seven larger gifts with their prices. Tapping one adds its price to the host
 * SendGiftActivity's running cost and toggles that cell's selection in the adapter.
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

public class LargeGiftFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private GiftAdapter adapter;

    private int[] icons = new int[]{
            R.drawable.gift10,
            R.drawable.gift11,
            R.drawable.gift12,
            R.drawable.gift13,
            R.drawable.gift14,
            R.drawable.gift15,
            R.drawable.gift16,

    };

    /**
     * Entries pair with icons by index, so both arrays must keep the same length and order; for
     * example, gift10 costs 500 and gift16 costs 6000.
     */
    private int[] prices = new int[]{
            500,1000,2000,3000,4000,5000,6000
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
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        return inflater.inflate(R.layout.fragment_gift,null);
    }

    /**
     * The host activity must be a SendGiftActivity, or the cast fails on the first tap.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((SendGiftActivity)getActivity()).addCost(adapter.getPrice(i));
        adapter.toggleSelected(i);
    }
}
