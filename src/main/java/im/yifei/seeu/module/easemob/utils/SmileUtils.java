/*
 * Turns emoji tokens in chat text into inline images. When the class loads, a static block reads
 * every public field by reflection and maps each field's value (the token text) to its name, which
 * is also the drawable's name. getSmiledText then scans the text with TOKEN and sets an ImageSpan
 * over each match found in that map, and containsKey tells callers whether a given string is one
 * of the tokens.
 */
package im.yifei.seeu.module.easemob.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: each public field ee_N is the text of one emoji, shown as the drawable of the same name.
 * The emoji grids read the fields by reflection.
 */
public class SmileUtils {
    /**
     * A token is matched only if it has 2 or 3 characters between its brackets, so a value such as
     * "[e100]" would sit in the map but never turn into an image.
     */
    public static final String ee_1 = "[e01]";
    public static final String ee_2 = "[e02]";
    public static final String ee_3 = "[e03]";
    public static final String ee_4 = "[e04]";
    public static final String ee_5 = "[e05]";
    public static final String ee_6 = "[e06]";
    public static final String ee_7 = "[e07]";
    public static final String ee_8 = "[e08]";
    public static final String ee_9 = "[e09]";
    public static final String ee_10 = "[e10]";
    public static final String ee_11 = "[e11]";
    public static final String ee_12 = "[e12]";
    public static final String ee_13 = "[e13]";
    public static final String ee_14 = "[e14]";
    public static final String ee_15 = "[e15]";
    public static final String ee_16 = "[e16]";
    public static final String ee_17 = "[e17]";
    public static final String ee_18 = "[e18]";
    public static final String ee_19 = "[e19]";
    public static final String ee_20 = "[e20]";
    public static final String ee_21 = "[e21]";
    public static final String ee_22 = "[e22]";
    public static final String ee_23 = "[e23]";
    public static final String ee_24 = "[e24]";
    public static final String ee_25 = "[e25]";
    public static final String ee_26 = "[e26]";
    public static final String ee_27 = "[e27]";
    public static final String ee_28 = "[e28]";
    public static final String ee_29 = "[e29]";
    public static final String ee_30 = "[e30]";
    public static final String ee_31 = "[e31]";
    public static final String ee_32 = "[e32]";
    public static final String ee_33 = "[e33]";
    public static final String ee_34 = "[e34]";
    public static final String ee_35 = "[e35]";
    public static final String ee_36 = "[e36]";
    public static final String ee_37 = "[e37]";
    public static final String ee_38 = "[e38]";
    public static final String ee_39 = "[e39]";
    public static final String ee_40 = "[e40]";
    public static final String ee_41 = "[e41]";
    public static final String ee_42 = "[e42]";
    public static final String ee_43 = "[e43]";
    public static final String ee_44 = "[e44]";
    public static final String ee_45 = "[e45]";
    public static final String ee_46 = "[e46]";
    public static final String ee_47 = "[e47]";
    public static final String ee_48 = "[e48]";
    public static final String ee_49 = "[e49]";
    public static final String ee_50 = "[e50]";
    public static final String ee_51 = "[e51]";
    public static final String ee_52 = "[e52]";
    public static final String ee_53 = "[e53]";
    public static final String ee_54 = "[e54]";
    public static final String ee_55 = "[e55]";
    public static final String ee_56 = "[e56]";
    public static final String ee_57 = "[e57]";
    public static final String ee_58 = "[e58]";
    public static final String ee_59 = "[e59]";
    public static final String ee_60 = "[e60]";
    public static final String ee_61 = "[e61]";
    public static final String ee_62 = "[e62]";
    public static final String ee_63 = "[e63]";
    public static final String ee_64 = "[e64]";
    public static final String ee_65 = "[e65]";
    public static final String ee_66 = "[e66]";
    public static final String ee_67 = "[e67]";
    public static final String ee_68 = "[e68]";

    /**
     * One '[', two or three characters that are not brackets, then ']'; "[ab]" matches too but is
     * skipped later because it is not in the map.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]{2,3}\\]");
    private static final Map<String, String> drawableNames = new HashMap<String, String>();

    static {
        // getFields returns only public fields, so the private TOKEN and map are left out; any new
        // public field must be a static String or the cast below throws at class load.
        for (Field field : SmileUtils.class.getFields()) {
            try {
                // get(null) works because the fields are static; "[e01]" maps to "ee_1".
                drawableNames.put((String) field.get(null), field.getName());
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Expects the whole token with brackets, e.g. "[e05]".
     */
    public static boolean containsKey(String key) {
        return drawableNames.containsKey(key);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Null text gives null, not an empty Spannable.
        if (text == null) {
            return null;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // Matches are found in the original text while spans go on the Spannable at the same
        // offsets; for "hi[e01]" the span covers 2 to 7.
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            // Bracketed text that is not a known token gets no span and stays as plain text.
            String name = drawableNames.get(matcher.group());
            if (name != null) {
                // The drawable is looked up by the field name at run time, so each ee_N needs a
                // drawable of exactly that name; getIdentifier returns 0 when there is none.
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
