/*
 * Drives a comment input bar with a text field, a send button that turns into a progress spinner,
 * and a paged grid of expressions. The constructor binds the views, wires the focus, key and click
 * listeners, and builds six expression pages from two parallel lists: "ee_1".."ee_68" ids and one
 * display name per id. Sending goes through onClick, which locks the bar with setSending(true) and
 * passes the text and any reply target to the subclass's onSend. The bar stays locked until reset
 * is called. expressionSelected and the grid's visibility switch between keyboard and expression
 * input in both the focus listener and the toggle button.
 */
package im.yifei.seeu.module.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import util.ToastUtils;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class CommentInputPanel implements View.OnClickListener {
    Context context;
    ImageView sendButton;
    ImageView expressionButton;
    PasteEditText inputEditText;
    LinearLayout expressionContainer;
    ViewPager expressionPager;
    public boolean expressionVisible;
    boolean sending = false;
    boolean expressionSelected = false;
    boolean sendStarted = false;
    ProgressBar locationProgress;
    Comment replyTo;
    /**
     * Holds 68 entries, index-aligned with the ids from buildNumberList(68), so each page's
     * subList of names matches its subList of ids.
     */
    String[] expressionNameArray = {"", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""};

    public CommentInputPanel(Context context, View inputPanelRootView) {
        this.context = context;
        sendButton = (ImageView) inputPanelRootView.findViewById(R.id.mImagSend);
        expressionButton = (ImageView) inputPanelRootView.findViewById(R.id.mImagExpression);
        inputEditText = (PasteEditText) inputPanelRootView.findViewById(R.id.et_sendmessage);
        expressionContainer = (LinearLayout) inputPanelRootView.findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) inputPanelRootView.findViewById(R.id.vPager);
        locationProgress = (ProgressBar) inputPanelRootView.findViewById(R.id.location_progressbar);
        this.sendButton.setOnClickListener(this);
        this.inputEditText.setOnClickListener(this);
        this.expressionButton.setOnClickListener(this);
        // 监听文字框
        this.inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field while the expression toggle is on hides the grid and
                // flips the toggle back; losing focus hides both the keyboard and the grid.
                if (hasFocus) {
                    if (expressionSelected) {
                        expressionContainer.setVisibility(View.GONE);
                        expressionSelected = !expressionSelected;
                        expressionButton.setSelected(expressionSelected);
                    }
                } else {
                    hideKeyboard();
                    expressionContainer.setVisibility(View.GONE);
                }
            }
        });
        // 回车键触发发送
        this.inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down Enter triggers a send, so one key press sends once.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendButton.performClick();
                }
                // Returning true for every Enter event, down and up, consumes it, so the field
                // never receives a newline.
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // These lists must be built before the pages below, because createExpressionPage slices
        // them.
        expressionIds = buildNumberList(68);
        expressionNames = toList(expressionNameArray);

        List<View> views = new ArrayList<View>();
        // Pages 1–5 take 13 expressions each (indices 0–64), and page 6 takes the remaining 3
        // (65–67).
        views.add(createExpressionPage(1));
        views.add(createExpressionPage(2));
        views.add(createExpressionPage(3));
        views.add(createExpressionPage(4));
        views.add(createExpressionPage(5));
        views.add(createExpressionPage(6));
        this.expressionPager.setAdapter(new ViewPagerAdapter(views));
    }

    private List<String> expressionIds;
    private List<String> expressionNames;

    /**
     * Builds one grid page from its slice of ids and names plus a trailing delete key. For
     * example, page 2 gets ids ee_14..ee_26 and the delete key, 14 cells in all. A page number
     * outside 1–6 gives a grid holding only the delete key.
     */
    @SuppressWarnings("unchecked")
    private View createExpressionPage(int page) {
        View view = View.inflate(context, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        List<String> expressionNamesList = new ArrayList<String>();
        if (page == 1) {
            list.addAll(expressionIds.subList(0, 13));
            expressionNamesList.addAll(expressionNames.subList(0, 13));
        } else if (page == 2) {
            list.addAll(expressionIds.subList(13, 26));
            expressionNamesList.addAll(expressionNames.subList(13, 26));
        } else if (page == 3) {
            list.addAll(expressionIds.subList(26, 39));
            expressionNamesList.addAll(expressionNames.subList(26, 39));
        } else if (page == 4) {
            list.addAll(expressionIds.subList(39, 52));
            expressionNamesList.addAll(expressionNames.subList(39, 52));
        } else if (page == 5) {
            list.addAll(expressionIds.subList(52, 65));
            expressionNamesList.addAll(expressionNames.subList(52, 65));
        } else if (page == 6) {
            list.addAll(expressionIds.subList(65, expressionIds.size()));
            expressionNamesList.addAll(expressionNames.subList(65,
                    expressionNames.size()));
        }
        // The delete key's name is appended as well, keeping the two lists the adapter receives
        // the same length.
        list.add("delete_expression");
        expressionNamesList.add("");

        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
                context, 1, list, expressionNamesList);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String filename = (String) expressionAdapter.getItem(position);
                // Any exception in the handler is swallowed, so a failed lookup or delete leaves
                // the text unchanged.
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class
                                .forName("im.yifei.seeu.module.easemob.utils.SmileUtils");
                        // The cell's id, for example "ee_5", must match a public static String
                        // field on SmileUtils. Its value is turned into smiley text by
                        // getSmiledText and appended, followed by a space.
                        Field field = clz.getField(filename);
                        inputEditText.append(SmileUtils.getSmiledText(
                                context, (String) field.get(null)));
                        inputEditText.append(" ");
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(inputEditText.getText())) {

                            Analytics.trackError("点击了删除的表情","点击了删除的表情");
                            int selectionStart = inputEditText
                                    .getSelectionStart();// 获取光标的位置
                            Analytics.trackError("",""+selectionStart);
                            // Deletes one whole expression token when the text between the last
                            // "[" before the cursor and the cursor is a SmileUtils key, otherwise
                            // one character. For example, with text "hi[a]" and the cursor at 5, i
                            // is 2 and "[a]" is checked; if it is a key, characters 2–5 go and
                            // "hi" remains. A cursor at 0 deletes nothing.
                            if (selectionStart > 0) {
                                String body = inputEditText.getText()
                                        .toString();
                                String tempStr = body.substring(0,
                                        selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i,
                                            selectionStart);
                                    Analytics.trackError("1111","1111");
                                    if (SmileUtils.containsKey(cs.toString()))
                                        inputEditText.getEditableText()
                                                .delete(i, selectionStart);
                                    else
                                        inputEditText.getEditableText().delete(
                                                selectionStart - 1,
                                                selectionStart);
                                } else {
                                    Analytics.trackError("",""+i);
                                    Analytics.trackError("222","222");
                                    Analytics.trackError("selectionStart",""+selectionStart);
                                    inputEditText.getEditableText().delete(
                                            selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                }

            }
        });

        return view;
    }

    /**
     * Swaps the send button and the progress bar, and re-anchors the text field LEFT_OF whichever
     * one is visible so the field's width follows the swap.
     */
    private void setSending(boolean sending) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
        this.sending = sending;
        if (sending) {
            sendButton.setVisibility(View.GONE);
            locationProgress.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.location_progressbar);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            locationProgress.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.mImagSend);
        }
        inputEditText.setLayoutParams(layoutParams);
    }

    /**
     * Uses the application-wide InputMethodManager, keyed by the text field's window token, so it
     * needs no Activity reference.
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) SeeUApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        ((InputMethodManager) SeeUApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(inputEditText, 0);
    }

    /**
     * Produces 1-based ids, so size 3 gives ["ee_1", "ee_2", "ee_3"].
     */
    public List<String> buildNumberList(int size) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= size; i++) {
            list.add("ee_" + i);
        }
        return list;
    }

    public List<String> toList(String[] array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Focus is requested first so the keyboard attaches to this field; the focus listener also
     * closes the expression grid if its toggle is on.
     */
    public void open() {
        inputEditText.requestFocus();
        showKeyboard();
    }

    public void setReplyTarget(Comment comment) {
        replyTo = comment;
        inputEditText.setText("@"+comment.getUser().getNickname()+":");
        inputEditText.setSelection(inputEditText.length());
    }

    /**
     * Called with the bar already locked in the sending state; the implementation is expected to
     * call reset when done, or later send clicks are ignored.
     */
    abstract protected void onSend(String content, Comment comment);

    /**
     * Passing false keeps the typed text, for example so it can be resent after a failure.
     */
    public void reset(boolean clearContent) {
        sendButton.setVisibility(View.VISIBLE);
        setSending(false);
        hideKeyboard();
        expressionContainer.setVisibility(View.GONE);
        if (clearContent) {
            clearInput();
        }
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    public void close() {
        hideKeyboard();
        expressionVisible = false;
        expressionContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImagExpression:
                // Each press flips expressionSelected, switching between keyboard input and the
                // expression grid; expressionVisible is updated only when the grid actually
                // changes visibility.
                if (expressionSelected) {
                    showKeyboard();
                    expressionSelected = !expressionSelected;
                    expressionButton.setSelected(expressionSelected);
                    if (expressionContainer.getVisibility() == View.VISIBLE) {
                        this.expressionVisible = false;
                        expressionContainer.setVisibility(View.GONE);
                    }
                } else {
                    hideKeyboard();
                    expressionSelected = !expressionSelected;
                    expressionButton.setSelected(expressionSelected);
                    if (expressionContainer.getVisibility() == View.GONE) {
                        this.expressionVisible = true;
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.mImagSend:
                // The button is hidden before the sending check, and a click during a send returns
                // with it still hidden behind the spinner.
                sendButton.setVisibility(View.GONE);
                String content = inputEditText.getText().toString();
                if (sending) {
                    return;
                }
                if (content.length() > 0) {
                    setSending(true);
                    sendStarted = true;
                    // 不是回复格式时不关联被回复的评论
                    if(!inputEditText.getText().toString().contains("@")||(!inputEditText.getText().toString().contains(":"))) {
                        replyTo = null;
                    }
                    onSend(inputEditText.getText().toString(), replyTo);
                } else {
                    // Empty input restores the send button that was just hidden and shows a toast
                    // instead of calling onSend.
                    setSending(false);
                    ToastUtils.showShort(context, "评论内容不能为空");
                }
        }
    }
}
