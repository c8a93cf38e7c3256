/*
 * Shows the closing welcome page, which has one enter button. The button spins with a cycling
 * rotate animation while the fragment is visible. When tapped, it closes the host activity and
 * opens either the login screen or the prepare screen, depending on whether a current user exists.
 * The animation is loaded once in onCreateView and then started and cleared in onResume and
 * onPause, so onCreateView must run before onResume.
 */
package im.yifei.seeu.module.launch.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;

public class WelcomeEndFragment extends Fragment {
    Button button;
    View view;
    Animation rotateAnimation;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_welcome_end, container, false);
        button = (Button) view.findViewById(R.id.enter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished before the next screen is launched, but it stays
                // attached during this click, so getActivity() below still returns it.
                getActivity().finish();
                // With no current user the app goes to the not-logged-in screen; any signed-in
                // user goes straight to the prepare screen.
                if (User.getCurrentUser() == null) {
                    LoginNotActivity.launch(getActivity());
                } else {
                    PrepareMainActivity.start(getActivity());
                }
            }
        });
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_with_cycle);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is restarted on every resume, so coming back to the page starts the spin
        // again.
        button.startAnimation(rotateAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation while paused; onResume starts it again from the stored Animation.
        button.clearAnimation();
    }
}
