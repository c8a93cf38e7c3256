// Stand-in for PhotoPicker's OnItemCheckListener (obfuscated c.a_2): asked before a photo's selection toggles.
package me.iwf.photopicker.c;

public interface a_2 {
    boolean a(int position, me.iwf.photopicker.b.a_2 photo, boolean isChecked, int selectedItemCount);
}
