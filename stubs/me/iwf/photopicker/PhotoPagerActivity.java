// Stand-in for PhotoPicker's PhotoPagerActivity: previews "photos" from "current_item" and returns them as SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import me.iwf.photopicker.fragment.ImagePagerFragment;

public class PhotoPagerActivity extends FragmentActivity {
    private ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra("photos");
        if (photos == null) photos = new ArrayList<>();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ImagePagerFragment.a(photos, getIntent().getIntExtra("current_item", 0), new int[2], 0, 0))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the list exactly as received, since nothing here removes a photo, unlike the
        // library's pager, which offers deletion.
        intent.putStringArrayListExtra("SELECTED_PHOTOS", photos);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
