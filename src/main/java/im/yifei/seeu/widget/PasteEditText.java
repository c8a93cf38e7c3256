/*
 * Replaces the context menu's paste: the clipboard's first item is taken as text, passed through
 * SmileUtils.getSmiledText, and put over the current selection. Every other menu item, and a paste
 * with an empty clipboard, is left to EditText.
 */
package im.yifei.seeu.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import im.yifei.seeu.module.easemob.utils.SmileUtils;

/**
 * Input box that pastes the clipboard as text with its emoji codes shown as smileys.
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns a clip item that holds a URI or an intent into text.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // A selection made backwards has start after end, so min and max put them in
                // order. With no selection both are the cursor, and the text is inserted there.
                int start = Math.min(getSelectionStart(), getSelectionEnd());
                int end = Math.max(getSelectionStart(), getSelectionEnd());
                getText().replace(start, end, SmileUtils.getSmiledText(getContext(), text));
                // True means the default paste does not run as well.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
