/*
 * Hosts a photo grid fragment declared in the layout and lets the user pick up to a caller-given
 * number of photos, then returns their paths. onCreate reads the SHOW_CAMERA, SHOW_GIF and
 * MAX_COUNT extras. It then installs a selection callback on the fragment's photo adapter that
 * enforces the limit and keeps an "n/max" counter up to date. A tapped photo reaches
 * showImagePager, which puts a full-screen pager on the back stack, and back handling pops that
 * pager before the activity leaves. Save sends the adapter's selected paths back as
 * SELECTED_PHOTOS with RESULT_OK.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import im.yifei.seeu.R;
import im.yifei.seeu.module.common.fragment.PhotoPickerFragment;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.fragment.ImagePagerFragment;

public class PhotoPickerActivity extends AppCompatActivity implements View.OnClickListener{

    private PhotoPickerFragment photoPickerFragment;
    private ImagePagerFragment imagePagerFragment;

    ImageView backButton;

    ImageView saveButton;

    TextView countText;
    private int maxCount = 9;
    private boolean showCamera = false;
    private boolean showGif = false;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mBack);
        saveButton = (ImageView) findViewById(R.id.mSave);
        countText = (TextView) findViewById(R.id.picNumTV);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }
    /**
     * Records the pager so that back handling can check whether it is showing. addToBackStack is
     * what lets popBackStack return to the grid.
     */
    public void showImagePager(ImagePagerFragment fragment){
        imagePagerFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, imagePagerFragment)
                .addToBackStack((String) null).commit();
    }
    public void setShowGif(boolean showGif){
        this.showGif = showGif;
    }
    public PhotoPickerActivity getPickerActivity(){
        return this;
    }

    public boolean getShowGif(){
        return showGif;
    }
    @Override
    public void onBackPressed() {
        // While the pager is visible, back hands a Runnable to the pager's a instead of leaving.
        // The Runnable pops only when the stack has an entry, so an empty stack is left alone.
        if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
            imagePagerFragment.a(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        // This is set before setContentView because the fragment inflated with the layout reads
        // getShowGif in its onCreate.
        setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));
        setContentView(R.layout.activity_my_photo_picker);

        // The view lookups need the inflated layout, so this runs after setContentView.
        initViews();

        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);

        photoPickerFragment = (PhotoPickerFragment)getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);
        photoPickerFragment.getPhotoAdapter().a(showCamera);
        photoPickerFragment.getPhotoAdapter().a(new me.iwf.photopicker.c.a_2() {
            @Override
            public boolean a(int position, me.iwf.photopicker.b.a_2 photo, boolean isChecked, int selectedItemCount) {
                // The count after this tap is selectedItemCount minus one when the photo was
                // checked and plus one otherwise. The counter view is enabled only while that
                // count is above zero.
                countText.setEnabled(selectedItemCount + (isChecked ? -1 : 1) > 0);
                // single selection: picking another photo clears the previous choice
                if (maxCount <= 1) {
                    List<me.iwf.photopicker.b.a_2> photos = photoPickerFragment.getPhotoAdapter().f();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        photoPickerFragment.getPhotoAdapter().notifyDataSetChanged();
                    }
                    return true;
                }

                // Example: with maxCount 9 and 9 already selected, tapping an unchecked photo
                // gives 10. That exceeds the limit, so a toast shows and false is returned with
                // the counter text unchanged.
                if (selectedItemCount + (isChecked ? -1 : 1) > maxCount) {
                    Toast.makeText(getPickerActivity(), getString(R.string.over_max_count_tips, maxCount), 1).show();
                    return false;
                }
                // Example: with 3 selected, tapping an unchecked photo shows "4/9".
                countText.setText(String.format("%d/%d", selectedItemCount + (isChecked ? -1 : 1), maxCount));
                return true;
            }
        });
        // The counter starts at zero, for example "0/9" with the default limit.
        countText.setText(String.format("%d/%d", 0, maxCount));

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBack:
                // This does the same pager check as onBackPressed, but with no pager showing the
                // activity finishes without setting a result.
                if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
                    imagePagerFragment.a(new Runnable() {
                        @Override
                        public void run() {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.mSave:
                Intent intent = new Intent();
                // Only this branch sets a result, built from the paths the adapter's a returns.
                ArrayList<String> selectedPhotos = photoPickerFragment.getPhotoAdapter().a();
                intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                setResult(Activity.RESULT_OK, intent);
                finish();
        }
    }
}
