/*
 * Drives a comment input bar: an edit box, a send button that swaps with a progress bar while
 * sending, and a paged smiley panel that toggles against the soft keyboard. Sending passes the
 * text and the replied-to comment, if one is still set, to the subclass's releaseComment, and the
 * outcome comes back through releaseCommentDone, which restores the bar and clears the text on
 * success. setTargetComment prefills an "@nickname:" reply prefix, and the send path keeps the
 * target only while that marker pattern survives in the text. The sending flag ignores further
 * sends until it is reset.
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
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class CommentComponent implements View.OnClickListener {

    /**
     * Display names for the 68 smileys, in the same order as the resource names ee_1 to ee_68, so
     * index n names resource ee_(n+1); pages slice both lists with the same bounds.
     */
    String[] listexpressTV = {
            "滴汗", "亲一个", "二", "睡觉", "生气", "切", "丧尸", "呕吐", "晕", "音乐",
            "恶魔", "涂鸦", "大笑", "可爱", "微笑", "花心", "炸弹", "三横", "猫猫", "忍着",
            "宿醉", "咆哮", "发火", "受伤", "怒", "抽烟", "难受", "瞪眼", "傲慢", "斜眼",
            "大哭", "亮眼", "无奈", "啥", "喝醉", "笑晕", "流口水", "流氓", "加油", "卖萌",
            "凶狠", "挨打", "鬼脸", "炮灰", "无语", "小偷", "破蛋", "秃废", "哼", "昏睡",
            "打哈欠", "阴险", "叹气", "害怕", "洋葱头", "惊呆", "吐槽", "委屈", "流口水",
            "藐视", "哼歌", "迷糊", "嘻哈", "汗", "猥琐", "搞砸了", "奋斗", "天真"};

    ImageView mSend, mExpression;
    PasteEditText mEditTextContent;
    LinearLayout ll_face_container;
    ViewPager expressionViewpager;
    ProgressBar progressBar;

    Context context;
    /**
     * sending ignores repeat sends until setSending(false) runs; isselected is true while the
     * smiley panel is toggled on and mirrors the expression button's selected state.
     */
    boolean sending = false, isselected = false;
    boolean isReleaseComment = false;
    /**
     * Comment being replied to, set by setTargetComment and passed as the parent to
     * releaseComment; it is cleared before sending when the text loses its reply marker.
     */
    Comment targetComment;

    private List<String> reslist;
    private List<String> expressNameList;

    public CommentComponent(Context context, View view) {
        this.context = context;
        mSend = (ImageView) view.findViewById(R.id.mImagSend);
        mExpression = (ImageView) view.findViewById(R.id.mImagExpression);
        mEditTextContent = (PasteEditText) view.findViewById(R.id.et_sendmessage);
        ll_face_container = (LinearLayout) view.findViewById(R.id.ll_face_container);
        expressionViewpager = (ViewPager) view.findViewById(R.id.vPager);
        progressBar = (ProgressBar) view.findViewById(R.id.location_progressbar);

        mSend.setOnClickListener(this);
        mEditTextContent.setOnClickListener(this);
        mExpression.setOnClickListener(this);

        // Keeps panel and keyboard apart: gaining focus while the panel is on hides it and clears
        // the selection, and losing focus hides both the keyboard and the panel.
        mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isselected) {
                        ll_face_container.setVisibility(View.GONE);
                        isselected = !isselected;
                        mExpression.setSelected(isselected);
                    }
                } else {
                    closeInput();
                    ll_face_container.setVisibility(View.GONE);
                }

            }
        });

        // Enter on key-down triggers the send button; returning true for every Enter event, down
        // or up, consumes it so no line break goes into the text.
        mEditTextContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mSend.performClick();
                    }
                }
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });


        // 表情list
        reslist = getExpressionRes(68);
        // 表情名字
        expressNameList = getExpressionTv(listexpressTV);
        // 初始化表情viewpager
        List<View> views = new ArrayList<View>();
        // Six pages: five of 13 smileys and a last one with the remaining 3 of the 68, each
        // followed by a delete key.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv3 = getGridChildView(3);
        View gv4 = getGridChildView(4);
        View gv5 = getGridChildView(5);
        View gv6 = getGridChildView(6);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        views.add(gv5);
        views.add(gv6);
        expressionViewpager.setAdapter(new ViewPagerAdapter(views));
    }

    /**
     * Builds the names ee_1 through ee_getSum in order; each name has to match a public static
     * field of SmileUtils, because the grid click looks it up by reflection. A getSum of zero
     * gives an empty list.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

    /**
     * Copies the names into a new list in array order; the list, not the array, is what the pages
     * slice.
     */
    public List<String> getExpressionTv(String[] expressions) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 0; x < expressions.length; x++) {
            String expressName = expressions[x];
            reslist.add(expressName);
        }
        return reslist;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImagExpression:
                // Toggle: with the panel on, bring back the keyboard and hide the panel; otherwise
                // hide the keyboard and show the panel. The flag and the button's selected state
                // flip together in both branches.
                if (isselected) {
                    // 显示键盘，隐藏表情
                    openInput();
                    isselected = !isselected;
                    mExpression.setSelected(isselected);
                    if (ll_face_container.getVisibility() == View.VISIBLE) {
                        ll_face_container.setVisibility(View.GONE);
                    }
                } else {// 隐藏键盘，显示表情
                    closeInput();
                    isselected = !isselected;
                    mExpression.setSelected(isselected);
                    if (ll_face_container.getVisibility() == View.GONE) {
                        ll_face_container.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.mImagSend:
                // The button is hidden before any check; the empty-text branch brings it back
                // through setSending(false), and while a send is running the progress bar stands
                // in its place.
                mSend.setVisibility(View.GONE);
                String commentContent = mEditTextContent.getText().toString();
                if (!sending) {
                    // Only an empty string is rejected; text of spaces alone counts as content.
                    if (commentContent.length() > 0) {
                        setSending(true);
                        isReleaseComment = true;
                        // The reply target is kept only if the text still holds both "@" and ":";
                        // e.g. "@nick:hi" from setTargetComment keeps it, but once the colon is
                        // erased the comment goes out with a null parent.
                        if (!mEditTextContent.getText().toString().contains("@")
                                || !mEditTextContent.getText().toString().contains(":")) {
                            targetComment = null;
                        }
                        releaseComment(mEditTextContent.getText().toString(), targetComment);
                    } else {
                        setSending(false);
                        NotificationsUtil.showShort(context, "评论内容不能为空");
                    }
                }
                break;
        }
    }

    /**
     * Posts the comment; until releaseCommentDone runs, sending stays true and further taps on
     * send are ignored.
     */
    abstract protected void releaseComment(String content, Comment father);

    /**
     * Prefills the reply marker and moves the cursor after it so typing continues the reply;
     * comment must be non-null.
     */
    public void setTargetComment(Comment comment) {
        targetComment = comment;
        mEditTextContent.setText("@" + comment.getUser().getNickname() + ":");
        mEditTextContent.setSelection(mEditTextContent.length());
    }

    /**
     * Hides the keyboard tied to the edit box's window, using the input service obtained from the
     * application.
     */
    private void closeInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) SeeUApplication.getInstance().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
    }

    /**
     * Requests the keyboard for the edit box with no flags; the input method generally honours
     * this only for a focused view, which is why requestFocus focuses first.
     */
    private void openInput() {
        //显示软键盘
        InputMethodManager imm = (InputMethodManager) SeeUApplication.getInstance().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditTextContent, 0);
    }

    /**
     * Inflates one grid page, fills it with the matching 13-name slice of both lists (page 6 takes
     * the rest), then appends the delete key so it is always the last cell. A page outside 1 to 6
     * gets only the delete key. Example: page 2 takes indexes 13 to 25, that is ee_14 to ee_26.
     */
    private View getGridChildView(int page) {
        View view = View.inflate(context, R.layout.expression_gridview, null);
        ExpandGridView gridview = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        List<String> listTV = new ArrayList<String>();

        if (page == 1) {
            List<String> list1 = reslist.subList(0, 13);
            list.addAll(list1);
            List<String> listtv1 = expressNameList.subList(0, 13);
            listTV.addAll(listtv1);
        } else if (page == 2) {
            List<String> list2 = reslist.subList(13, 26);
            list.addAll(list2);
            List<String> listtv2 = expressNameList.subList(13, 26);
            listTV.addAll(listtv2);
        } else if (page == 3) {
            List<String> list3 = reslist.subList(26, 39);
            list.addAll(list3);
            List<String> listtv3 = expressNameList.subList(26, 39);
            listTV.addAll(listtv3);
        } else if (page == 4) {
            List<String> list4 = reslist.subList(39, 52);
            list.addAll(list4);
            List<String> listtv4 = expressNameList.subList(39, 52);
            listTV.addAll(listtv4);
        } else if (page == 5) {
            List<String> list5 = reslist.subList(52, 65);
            list.addAll(list5);
            List<String> listtv5 = expressNameList.subList(52, 65);
            listTV.addAll(listtv5);
        } else if (page == 6) {
            List<String> list6 = reslist.subList(65, reslist.size());
            list.addAll(list6);
            List<String> listtv6 = expressNameList.subList(65, expressNameList.size());
            listTV.addAll(listtv6);
        }

        list.add("delete_expression");
        listTV.add("删除");
        // Resource names and labels go in as parallel lists; the click handler treats getItem as
        // the resource name.
        final ExpressionAdapter prepareExpressionAdapter = new ExpressionAdapter(context, 1, list, listTV);
        gridview.setAdapter(prepareExpressionAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = (String) prepareExpressionAdapter.getItem(position);

                try {
                    // A smiley click reads the SmileUtils static field named after the resource,
                    // such as ee_5, appends that value rendered as smiley text, and adds a space
                    // after it.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("im.yifei.seeu.module.easemob.utils.SmileUtils");

                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(context,
                                (String) field.get(null)));
                        mEditTextContent.append(" ");
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            AppLog.e("点击了删除的表情", "点击了删除的表情");
                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            AppLog.e("光标的位\ufffd?", selectionStart + "");
                            // Deletes backward from the cursor: if the text from the last "["
                            // before the cursor up to the cursor is a whole smiley key, all of it
                            // goes, otherwise one character. Example: with a 5-character key at
                            // index 2 and the cursor at 7, indexes 2 to 6 are removed; if they are
                            // not a key, only index 6 is. A cursor at 0 deletes nothing.
                            if (selectionStart > 0) {
                                String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i,
                                            selectionStart);
                                    AppLog.e("1111", "1111");
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(i,
                                                selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(
                                                selectionStart - 1, selectionStart);
                                } else {
                                    AppLog.e("i", i + "");
                                    AppLog.e("222", "222");
                                    AppLog.e("selectionStart", selectionStart + "");
                                    mEditTextContent.getEditableText().delete(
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
     * Swaps the send button and the progress bar and anchors the edit box left of whichever is
     * visible; addRule replaces the earlier LEFT_OF anchor, and setLayoutParams applies the
     * change.
     */
    private void setSending(boolean sending) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mEditTextContent.getLayoutParams();
        this.sending = sending;
        if (sending) {
            mSend.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            param.addRule(RelativeLayout.LEFT_OF, R.id.location_progressbar);
        } else {
            mSend.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            param.addRule(RelativeLayout.LEFT_OF, R.id.mImagSend);
        }
        mEditTextContent.setLayoutParams(param);
    }

    /**
     * Ends a send: restores the button, clears the sending flag, and hides keyboard and panel; the
     * box is emptied only on success, so failed text stays for another try.
     */
    public void releaseCommentDone(boolean isSuccess) {
        mSend.setVisibility(View.VISIBLE);
        setSending(false);
        closeInput();
        ll_face_container.setVisibility(View.GONE);
        if (isSuccess) mEditTextContent.setText("");
    }

    /**
     * Focuses the edit box, which also hides an open smiley panel through the focus listener, then
     * asks for the keyboard.
     */
    public void requestFocus() {
        mEditTextContent.requestFocus();
        openInput();
    }
}
