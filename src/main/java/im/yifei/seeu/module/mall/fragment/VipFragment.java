/*
 * Holds a layout with an account row and four month rows, and registers this fragment as the click
 * listener of all five rows once the view exists.
 */
package im.yifei.seeu.module.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.yifei.seeu.R;

public class VipFragment extends Fragment implements View.OnClickListener{
    private LinearLayout accountLayout;
    private LinearLayout month1Layout;
    private LinearLayout month2Layout;
    private LinearLayout month6Layout;
    private LinearLayout month12Layout;

    private void setClickListeners(){
        accountLayout.setOnClickListener(this);
        month1Layout.setOnClickListener(this);
        month2Layout.setOnClickListener(this);
        month6Layout.setOnClickListener(this);
        month12Layout.setOnClickListener(this);
    }

    /**
     * getView() returns the layout here because onActivityCreated runs after onCreateView has
     * returned it.
     */
    private void findViews(){
        accountLayout = (LinearLayout) getView().findViewById(R.id.ll_account);
        month1Layout = (LinearLayout)getView().findViewById(R.id.month_1);
        month2Layout = (LinearLayout)getView().findViewById(R.id.month_2);
        month6Layout = (LinearLayout)getView().findViewById(R.id.month_6);
        month12Layout = (LinearLayout)getView().findViewById(R.id.month_12);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setClickListeners();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against the container for its layout parameters but not attached;
        // the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_vip,container,false);
    }
}
