/*
 * Describes an overlay image by its drawable id and a scale factor, and getMaskList builds the
 * fixed set of four overlays.
 */
package im.yifei.seeu.bean;

import im.yifei.seeu.R;

import java.util.ArrayList;
import java.util.List;

public class Mask {

    public static final float TOP_MARGIN = 0.12f;
    /**
     * Starts at 1 for every mask the constructor creates.
     */
    public float scale = 1f;
    public int resId;

    public Mask(int resId) {
        this.resId = resId;
    }

    /**
     * Builds a new list of four new Mask objects on each call, so changing one mask's scale does
     * not affect the list a later call returns.
     */
    public static List<Mask> getMaskList() {
        List<Mask> masks = new ArrayList<Mask>();
        masks.add(new Mask(R.drawable.filterbig2));
        masks.add(new Mask(R.drawable.filterbig3));

        Mask mask4 = new Mask(R.drawable.filterbig4);
        masks.add(mask4);

        masks.add(new Mask(R.drawable.filterbig5));
        return masks;
    }

    static int[] mFilter = {
            R.drawable.filterbig2,
            R.drawable.filterbig3,
            R.drawable.filterbig4,
            R.drawable.filterbig5};
}
