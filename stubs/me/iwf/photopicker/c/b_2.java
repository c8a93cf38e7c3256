// Stand-in for PhotoPicker's OnPhotoClickListener (obfuscated c.b_2).
package me.iwf.photopicker.c;

import android.view.View;

public interface b_2 {
    void onClick(View v, int position, boolean showCamera);
}
