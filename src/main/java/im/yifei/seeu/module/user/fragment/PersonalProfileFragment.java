/*
 * Shows the current user's profile as a single list row and lets the user open an editor for the
 * nickname, age, signature or introduction, but only while edit mode is on. onCreateView inflates
 * the layout, builds the adapter and turns edit mode off. Each getView call re-inflates the row,
 * looks its views up into the fragment's fields and fills them from User.getCurrentUser().
 * setEditFlag and onResume both call notifyDataSetChanged, which rebuilds the row, so it shows the
 * current edit state and fresh user data. Every scroll callback posts an attach result on the
 * default EventBus.
 */
package im.yifei.seeu.module.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.activity.UpdateAgeActivity;
import im.yifei.seeu.module.user.activity.UpdateIntroduceActivity;
import im.yifei.seeu.module.user.activity.UpdateNicknameActivity;
import im.yifei.seeu.module.user.activity.UpdateSignatureActivity;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.utils.DateUtils;

public class PersonalProfileFragment extends Fragment implements AbsListView.OnScrollListener {

    //item
    private TextView nicknameTV, ageTV, adressTV, signatureTV, introduceTV;
    private LinearLayout linearNickname, linearAge, linearSignature, linearIntroduce;
    private TextView idTV;
    private ListView lv;
    /**
     * Created in initView, so it is null until onCreateView runs; setEditFlag checks for this and
     * does nothing before then.
     */
    PersonalProfileAdapter profileAdapter;
    /*该类中要用到的View*/
    View view;
    /*该类中要用到的View*/
    View mImagComeTo1,mImagComeTo2,mImagComeTo3,mImagComeTo4;


    public PersonalProfileFragment() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and list must exist before setEditFlag(false), or the null check in
        // setEditFlag would skip the initial state.
        view = inflater.inflate(R.layout.fragment_personal_profile_test, container, false);
        initView();
        setEditFlag(false);
        return view;
    }

    private void initView() {
        lv = (ListView) view.findViewById(R.id.lv);
        profileAdapter = new PersonalProfileAdapter();
        lv.setAdapter(profileAdapter);
        lv.setOnScrollListener(PersonalProfileFragment.this);
    }

    public void setEditFlag(boolean b) {
        if (profileAdapter != null) {
            profileAdapter.setIsFlag(b);
            profileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the only row, so values are read again from User.getCurrentUser() each time the
        // fragment comes back to the foreground.
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Posts the result of every scroll callback, even when nothing moved, so subscribers
        // receive repeated events.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    class PersonalProfileAdapter extends BaseAdapter {

        /**
         * The click listeners read this field when the click happens, so a click follows the
         * current value even before the row is rebuilt.
         */
        boolean isFlag = false;

        public void setIsFlag(Boolean isFlagArg) {
            isFlag = isFlagArg;
        }

        @Override
        public int getCount() {
            // Exactly one row, which holds the whole profile; getItem and getItemId are not used
            // for its content.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = User.getCurrentUser();
            // convertView is ignored, and each call overwrites the fragment's view fields with the
            // new row's views.
            View v = View.inflate(getActivity(), R.layout.fragment_personal_profile, null);
            idTV = (TextView) v.findViewById(R.id.tv_id);
            // Appending "" turns the int into a String; TextView.setText(int) would read it as a
            // string resource id instead.
            idTV.setText(user.getInt("userId") + "");
            nicknameTV = (TextView) v.findViewById(R.id.tv_nickname);
            ageTV = (TextView) v.findViewById(R.id.tv_age);
            adressTV = (TextView) v.findViewById(R.id.tv_adress);
            signatureTV = (TextView) v.findViewById(R.id.tv_signature);
            introduceTV = (TextView) v.findViewById(R.id.tv_introduce);
            linearNickname = (LinearLayout) v.findViewById(R.id.linear_nickname);
            linearAge = (LinearLayout) v.findViewById(R.id.linear_age);
            linearSignature = (LinearLayout) v.findViewById(R.id.linear_signature);
            linearIntroduce = (LinearLayout) v.findViewById(R.id.linear_introduce);

            mImagComeTo1 = (ImageView) v.findViewById(R.id.iv_come_to1);
            mImagComeTo2 = (ImageView) v.findViewById(R.id.iv_come_to2);
            mImagComeTo3 = (ImageView) v.findViewById(R.id.iv_come_to3);
            mImagComeTo4 = (ImageView) v.findViewById(R.id.iv_come_to4);


            // The arrow images show only in edit mode; GONE also removes the space they take up.
            int i = isFlag ? View.VISIBLE : View.GONE;
            // Only the first lookup is checked, so the layout must contain either all four images
            // or none of them.
            if (mImagComeTo1 != null) {
                mImagComeTo1.setVisibility(i);
                mImagComeTo2.setVisibility(i);
                mImagComeTo3.setVisibility(i);
                mImagComeTo4.setVisibility(i);

            }


            // Must come after the lookups above, because update writes to the fields they just
            // assigned.
            update();

            //昵称
            linearNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFlag)
                        UpdateNicknameActivity.start(getActivity(), nicknameTV.getText().toString());
                }
            });
            //年龄
            linearAge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFlag)
                        UpdateAgeActivity.start(getActivity());
                }
            });
            //个性签名
            linearSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFlag)
                        UpdateSignatureActivity.start(getActivity(), signatureTV.getText().toString());
                }
            });
            //自我介绍
            linearIntroduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFlag)
                        UpdateIntroduceActivity.launch(getActivity(), introduceTV.getText().toString());
                }
            });

            return v;
        }


        /**
         * Reads the fields set by the most recent getView, so calling it before the first row
         * exists would find null views.
         */
        public void update() {
            User user = User.getCurrentUser();
            nicknameTV.setText(user.getNickname());
            ageTV.setText(user.getAgeText());
            adressTV.setText(user.getFullLocation());
            signatureTV.setText(user.getSignature());
            introduceTV.setText(user.getIntroduction());
        }

    }
}
