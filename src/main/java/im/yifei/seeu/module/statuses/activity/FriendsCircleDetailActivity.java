/*
 * Shows one status post with its author, text, images, like count and paged comments, and lets the
 * user like, unlike, delete, report, and write comments or replies using an emoji panel. onCreate
 * reads the passed StatusesInfor, builds the views and emoji pages, and puts a header for the post
 * and a load-more footer on the comment list. It then either fetches a fresh copy of the post,
 * when "liked" is "notifications", or shows the passed one, and requests comment page 1. Comments
 * come in pages of 20, tracked by page and lastPage. Like, unlike, comment and comment-delete
 * successes put the updated StatusesInfor into the result for the caller.
 */
package im.yifei.seeu.module.statuses.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import util.AppConfig;
import util.DateUtils2;
import util.ToastUtils;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.adapter.ImageAdapter;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.statuses.adapter.CommentAdapter;
import im.yifei.seeu.module.statuses.model.StatusComment;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.MyGridView;
import im.yifei.seeu.widget.PasteEditText;
import im.yifei.seeu.widget.view.XListViewFooter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 动态详情界面
 */
public class FriendsCircleDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener{

	ImageView avatarIV;//头像
	TextView nicknameTV;//昵称
	TextView ageTV;//年龄
	TextView contentTV;//动态内容
	TextView addressTV;//地址
	TextView timeTV;//时间
	TextView commentCountTV;//评论数量
	TextView praiseTV;//赞
	TextView cancelPraiseTV;//取消赞
	TextView deleteTV;//删除
	ProgressBar progressBar;
	MyGridView gridView;
	
	String statusId;//动态id
	/**
	 * page is the comment page last requested, starting at 1. lastPage is raised to page + 1
	 * whenever a response holds at least 20 comments, so page < lastPage means another page may
	 * exist.
	 */
	int page = 1;
	int lastPage = 1;
	private String statusObjectId;
	private String avatarUrl;
	private String nickname;
	private String city;
	private String birthday;
	/**
	 * Created with this activity as its context. onCreate attaches it to the list only after the
	 * header and footer are added.
	 */
	CommentAdapter commentAdapter = new CommentAdapter(this);
	/**
	 * Set in onCreate from the screen's short side. showStatus uses them to size the image grid.
	 */
	int imageSizeLarge;
	int imageSizeMedium;
	int imageSizeSmall;
	
	/**
	 * Replaced in onCreate by the author's gender. showStatus compares it with "male" to choose
	 * green or red styling.
	 */
	private String gender = "1";//性别
	//朋友圈列表传入
	StatusesInfor statusesInfor;
	/**
	 * Set when a comment row is tapped. It is cleared before sending unless the input still holds
	 * both "@" and ":", so a plain comment is sent with null.
	 */
	StatusComment replyTo;//回复到哪个评论
	/**
	 * Checked by the send button and the keyboard Enter handler to stop a second submit while a
	 * request is in flight.
	 */
	boolean sending = false;//评论发送中
	boolean expressionShown = false;//表情已显示
	/**
	 * Set by the send button so that the reload after posting scrolls to the newest comment. The
	 * load callbacks reset it after use.
	 */
	boolean scrollToLast = false;//滚动到最后
	View headerView;//头部布局
	private List<String> emojiKeys;
	private List<String> emojiLabels;
	private XListViewFooter loadMoreFooter;
	ImageView backIV;//返回
	ImageView reportIV;//举报
	ImageView menuIV;
	ImageView sendIV;//发送评论
	ImageView expressionIV;
	ListView commentListView;
	PasteEditText inputEditText;
	LinearLayout faceContainer;
	ViewPager facePager;
	/**
	 * These 68 labels line up by index with the keys ee_1 to ee_68 made by createEmojiKeys(68).
	 * Both lists are cut with the same subList bounds, so their lengths must stay equal.
	 */
	String emojiNames[] = {"滴汗","亲一个","二","睡觉","生气","切","丧尸","呕吐","晕","音乐","恶魔","涂鸦","大笑","可爱","微笑","花心","炸弹",
			"三横","猫猫","忍着","宿醉","咆哮","发火","受伤","怒","抽烟","难受","瞪眼","傲慢","斜眼","大哭","亮眼","无奈","啥","喝醉","笑晕","流口水",
			"流氓","加油","卖萌","凶狠","挨打","鬼脸","炮灰","无语","小偷","破蛋","秃废","哼","昏睡","打哈欠","阴险","叹气","害怕","洋葱头","惊呆","吐槽",
			"委屈","流口水","藐视","哼歌","迷糊","嘻哈","汗","猥琐","搞砸了","奋斗","天真"};
		
	/**
	 * Casts context to Activity, so the caller must be an Activity. It starts this screen with
	 * request code 272 so the caller receives the result intents set here. Passing "notifications"
	 * as liked makes onCreate refetch the post.
	 */
	public static void launch(final Context context, String liked, StatusesInfor sInfo) {
			Intent intent = new Intent(context, FriendsCircleDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("liked", liked);
			intent.putExtra("statusesInfor", sInfo);
			((Activity)context).startActivityForResult(intent, 272);//结果要返回列表
			((Activity)context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
		}

	ArrayList<Photo> photos = new ArrayList<Photo>();
	
	ArrayList<StatusComment> comments = new ArrayList<StatusComment>();
	
	/**
	 * Builds one emoji grid page. Pages 1 to 5 take 13 keys each, for example page 3 takes indices
	 * 26 to 38 (ee_27 to ee_39). Page 6 takes the remaining 3 keys, 65 to 67. Any other page
	 * number gets only the delete key, which is always appended last.
	 */
	private View createExpressionPage(int page){
		 View view = View.inflate(this, R.layout.expression_gridview, null);
		 ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		 List<String> subList = new ArrayList<String>();
		 List<String> subLabel = new ArrayList<String>();
		 if(page == 1){
			 subList.addAll(emojiKeys.subList(0, 13));
			 subLabel.addAll(emojiLabels.subList(0, 13));
		 }else if(page ==2 ){
			 subList.addAll(emojiKeys.subList(13, 26));
			 subLabel.addAll(emojiLabels.subList(13, 26));
		 }else if(page == 3){
			 subList.addAll(emojiKeys.subList(26, 39));
			 subLabel.addAll(emojiLabels.subList(26, 39));
		 }else if(page == 4){
			 subList.addAll(emojiKeys.subList(39, 52));
			 subLabel.addAll(emojiLabels.subList(39, 52));
		 }else if(page == 5){
			 subList.addAll(emojiKeys.subList(52, 65));
			 subLabel.addAll(emojiLabels.subList(52, 65));
		 }else if(page == 6){
			 subList.addAll(emojiKeys.subList(65,emojiKeys.size()));
			 subLabel.addAll(emojiLabels.subList(65, emojiLabels.size()));
		 }
		 subList.add("delete_expression");
		 subLabel.add("删除");
		 final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, subList,subLabel);
		 gv.setAdapter(expressionAdapter);
		 gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// An emoji key is used as the name of a public static field on SmileUtils. Its
					// string value is read by reflection, turned into smiled text and appended
					// with a trailing space. Any exception in this handler is caught and ignored,
					// so a key with no matching field inserts nothing.
					String filename = expressionAdapter.getItem(position);
					try {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class clz = Class.forName("im.yifei.seeu.module.easemob.utils.SmileUtils");
							Field field = clz.getField(filename);
							inputEditText.append(SmileUtils.getSmiledText(FriendsCircleDetailActivity.this,
									(String) field.get(null)));
							inputEditText.append(" ");
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(inputEditText.getText())) {
								Analytics.trackError("点击了删除的表情", "点击了删除的表情");
								int selectionStart = inputEditText.getSelectionStart();// 获取光标的位置
								Analytics.trackError("光标的位\ufffd?", selectionStart +"");
								// Delete works backwards from the cursor. If a "[" comes before
								// the cursor and the text from it to the cursor is a SmileUtils
								// key, the whole emoji token is removed; otherwise one character
								// is removed. For example, with the cursor at 7 and the last "["
								// at 3, span 3 to 7 is checked.
								if (selectionStart > 0) {
									String body = inputEditText.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										Analytics.trackError("1111", "1111");
										if (SmileUtils.containsKey(cs.toString()))
											inputEditText.getEditableText().delete(i, selectionStart);
										else
											inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										Analytics.trackError("i", i+"");
										Analytics.trackError("222", "222");
										Analytics.trackError("selectionStart", selectionStart+"");
										inputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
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
	 * Shows either the send icon or the progress bar, and re-anchors the input's LEFT_OF rule to
	 * whichever one is visible so the field doesn't run under a hidden view. It also stores the
	 * flag.
	 */
	private void setSending(boolean sending){
		LayoutParams params = (LayoutParams) inputEditText.getLayoutParams();
		this.sending = sending;
		if(sending){
			sendIV.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.LEFT_OF, R.id.location_progressbar);
		}else{
			sendIV.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			params.addRule(RelativeLayout.LEFT_OF, R.id.mImagSend);
		}
		inputEditText.setLayoutParams(params);
	}
	
	//动态详情头布局
	private View createHeader(){
		// Reads statusesInfor for the like state and the author, so it must run after onCreate has
		// loaded it from the intent. The delete button shows only when the author's objectId
		// matches the current user's.
		View view = LayoutInflater.from(this).inflate(R.layout.friends_circle_head, null);
		avatarIV = (ImageView) view.findViewById(R.id.mImagAvatar);
		avatarIV.setOnClickListener(this);
		nicknameTV = (TextView) view.findViewById(R.id.nicknameTV);
		ageTV = (TextView) view.findViewById(R.id.ageTV);
		contentTV = (TextView) view.findViewById(R.id.statuesContentTV);
		addressTV = (TextView) view.findViewById(R.id.addressTV);
		timeTV = (TextView) view.findViewById(R.id.timeTV);
		commentCountTV = (TextView) view.findViewById(R.id.commentCountNumTV);
		deleteTV = (TextView) view.findViewById(R.id.deleteStatusesTV);//删除
		praiseTV = (TextView) view.findViewById(R.id.praiseTV);
		cancelPraiseTV = (TextView) view.findViewById(R.id.cancelPraiseTV);
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		
		//点赞数赞与取消赞控制控制
		if (!statusesInfor.isLiked()) {
			praiseTV.setVisibility(View.VISIBLE);
			cancelPraiseTV.setVisibility(View.GONE);
		} else{
			praiseTV.setVisibility(View.GONE);
			cancelPraiseTV.setVisibility(View.VISIBLE);
		}
		
		if(statusesInfor.getUser().getObjectId().equals(User.getCurrentUser().getObjectId())){
			deleteTV.setVisibility(View.VISIBLE);
		}else{
			deleteTV.setVisibility(View.GONE);
		}
		deleteTV.setOnClickListener(this);
		praiseTV.setOnClickListener(this);
		cancelPraiseTV.setOnClickListener(this);
		Analytics.trackError("view", view+"");
		return view;
	}
	
	//显示表情
	private void toggleExpression(){
		// Used by the back key. It flips the flag and can only hide the panel, never show it.
		hideKeyboard();
		expressionShown = !expressionShown;
		expressionIV.setSelected(expressionShown);
		if(faceContainer.getVisibility() == View.VISIBLE){
			faceContainer.setVisibility(View.GONE);
		}
	}

	//隐藏键盘
	private void hideKeyboard(){
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	//显示键盘
	private void showKeyboard(){
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(inputEditText, 0);
	}
	
	/**
	 * Keys are 1-based, so a length of 68 gives "ee_1" to "ee_68".
	 */
	public List<String> createEmojiKeys(int length){
		List<String> keys = new ArrayList<String>();
		for(int i = 1 ; i <= length ; i++){
			keys.add("ee_"+i);
		}
		return keys;
	}
	public List<String> toStringList(String[] names){
		List<String> keys = new ArrayList<String>();
		for(int i = 0 ; i < names.length ; i++){
			keys.add(names[i]);
		}
		return keys;
	}
	
	/**
	 * Calls parse() before reading anything, then fills the header and caches the author fields
	 * used by the report and avatar clicks. It also sets the like toggle and the image grid.
	 */
	public void showStatus(StatusesInfor statusesInfor){

		statusesInfor.parse();
		Analytics.trackError("动态详情", statusesInfor+"");
		ImageLoaderHelper.displayAskHeadImage(this, avatarIV, 500, statusesInfor.getUser().getAvatarUrl());
		statusObjectId = statusesInfor.getUser().getObjectId();
		avatarUrl = statusesInfor.getUser().getAvatarUrl();
		nickname = statusesInfor.getUser().getNickname();
		city = statusesInfor.getUser().getCity();
		birthday = statusesInfor.getUser().getGender();

		nicknameTV.setText(statusesInfor.getUser().getNickname());
		ageTV.setText(statusesInfor.getUser().getAgeText());
		contentTV.setText(SmileUtils.getSmiledText(this, statusesInfor.getContent()));
		String location = statusesInfor.getAddress();
		addressTV.setText(statusesInfor.getAddress());
		// The address row is hidden when the address is empty or is the literal text "null".
		if(location.equals("null") || location.equals("")){
			addressTV.setVisibility(View.GONE);
		}
		
		String time = statusesInfor.getCreatedAt().getTime()+"";
		if("male".equals(gender)){
			nicknameTV.setTextColor(getResources().getColor(R.color.green));
			ageTV.setBackgroundResource(R.drawable.frame_round_half_green_twenty);
		}else{
			nicknameTV.setTextColor(getResources().getColor(R.color.red));
			ageTV.setBackgroundResource(R.drawable.frame_round_half_red_thirsty);
		}
		timeTV.setText(DateUtils2.formatTime(statusesInfor.getCreatedAt()));
		commentCountTV.setText(statusesInfor.getCommentCount());
		
		praiseTV.setText(statusesInfor.getLikeCount());
		cancelPraiseTV.setText(statusesInfor.getLikeCount());
		
		if (!statusesInfor.isLiked()) {
			praiseTV.setVisibility(View.VISIBLE);
			cancelPraiseTV.setVisibility(View.GONE);
		} else{
			praiseTV.setVisibility(View.GONE);
			cancelPraiseTV.setVisibility(View.VISIBLE);
		}
		
		// Grid layout by image count. One image uses 1 column at imageSizeSmall (2x large); 2 to 4
		// images use 2 columns at medium (1.5x large); 0 or 5 or more use 3 columns. With large =
		// 240, the grid is 480 wide for one image and 720 wide otherwise.
		switch(statusesInfor.getSmallImages().size()){
		case 1:
			gridView.setNumColumns(1);
			gridView.getLayoutParams().width = imageSizeSmall;
			gridView.setAdapter(new ImageAdapter(statusesInfor.getSmallImages(), this, imageSizeSmall));
			break;
		case 2:
		case 3:
		case 4:
			gridView.setNumColumns(2);
			gridView.getLayoutParams().width = imageSizeMedium*2;
			gridView.setAdapter(new ImageAdapter(statusesInfor.getSmallImages(), this, imageSizeMedium));
			break;
		default:
			gridView.setNumColumns(3);
			gridView.getLayoutParams().width = imageSizeLarge*3;
			gridView.setAdapter(new ImageAdapter(statusesInfor.getSmallImages(), this, imageSizeLarge));
			break;
		}
		if(TextUtils.isEmpty(contentTV.getText())){
			contentTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Empty input only shows a toast. Otherwise it posts through CloudApi3 with replyTo, which is
	 * null for a top-level comment. On success it clears the input, reloads a comment page, adds
	 * one to the header count and sets the result. On error it restores the send state.
	 */
	public void sendComment(StatusComment replyTo){
		
		if(inputEditText.getText().toString().length()>0){
			
			setSending(true);
			CloudApi3.commentStatus(inputEditText.getText().toString(), replyTo, statusesInfor, new ApiCallback<String>() {

				@Override
				public void onError(AVException error) {
					FriendsCircleDetailActivity.this.setSending(false);
					sendIV.setVisibility(View.VISIBLE);
					ToastUtils.showShort(FriendsCircleDetailActivity.this, "发表评论失败");
				}

				@Override
				public void onSuccess(String returnData) {
					Analytics.trackError("发表评论", returnData+"");
					try {
						JSONObject obj = new JSONObject(returnData);
						String content = obj.getString("status");
						obj = new JSONObject(content);
						content = obj.getString("comment_count");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					inputEditText.setText("");
					sendIV.setVisibility(View.VISIBLE);
					setSending(false);
					ToastUtils.showShort(FriendsCircleDetailActivity.this, "发表成功");
					// Reloads the last known page, which is where a new comment lands. For
					// example, after a full first page of 20, lastPage is 2, so page 2 is fetched.
					page = lastPage;
					CloudApi2.getStatusComments(page, statusesInfor,
							new ApiCallback<List<StatusComment>>() {
								@Override
								public void onSuccess(List<StatusComment> statusComments) {
									Analytics.trackError("正在获取的页\ufffd?:", page+"");
									Analytics.trackError("获取评论返回数据", statusComments+"");
									// A full page of 20 means another page may follow.
									if(statusComments.size()>=20) lastPage = page + 1;
									System.out.println("page:"+page);
									System.out.println("lastPage:"+lastPage);
									// On a later page, scrollToLast (set by the send button)
									// appends only the last returned comment and scrolls to it;
									// otherwise the whole page is appended. Page 1 replaces the
									// list and reattaches the adapter.
									if(page>1){//不是第一页
										if(!scrollToLast){//翻页后不是向上滚就继续载入下页
											comments.addAll(statusComments);
											commentAdapter.refreshComments(comments);
											commentAdapter.notifyDataSetChanged();
											// Position counts the header at 0. For page 3 it
											// selects 40, the last comment of page 2, so new rows
											// appear just below.
											commentListView.setSelection((page-1)*20);
										}else{
											System.out.println(lastPage);
											System.out.println(statusComments.size());
											StatusComment sC =statusComments.get(statusComments.size()-1);
											comments.add(sC);
											commentAdapter.refreshComments(comments);
											commentAdapter.notifyDataSetChanged();
											scrollToLast = false;
											commentListView.setSelection(comments.size()-1);
										}
									}else{
										comments.clear();
										comments.addAll(statusComments);
										commentAdapter.refreshComments(comments);
										commentListView.setAdapter(commentAdapter);
										if(!scrollToLast){
											commentListView.setSelection(0);
										}else{
											commentListView.setSelection(statusComments.size()-1);
											scrollToLast = false;
										}
									}
									if(page>=lastPage)
										loadMoreFooter.setNoMore();
									loadMoreFooter.stopLoading();
								}

								@Override
								public void onError(AVException error) {
									loadMoreFooter.stopLoading();
									Analytics.trackError("获取平评论错误返回", error.getMessage()+"");
								}
							});
					hideKeyboard();
					// The new count comes from the header text plus one, not from the server
					// reply. The value is copied into statusesInfor before the result is set.
					int count = Integer.parseInt(commentCountTV.getText().toString()) + 1;
					commentCountTV.setText(count+"");
					statusesInfor.setCommentCount(count);
					Intent intent = new Intent();
					intent.putExtra("statusesInfor", statusesInfor);
					setResult(RESULT_OK, intent);
					Analytics.trackError("return", -1+" "+intent);
				}
			});

		}else{
			setSending(false);
			ToastUtils.showShort(this, "评论内容不能为空");
		}

	}
	/**
	 * Looks up the bottom bar views and builds the six emoji pages. It must run before
	 * createHeader and the listeners in onCreate, which use these fields.
	 */
	public void initViews() {
		backIV = (ImageView) findViewById(R.id.mBackIV);
		reportIV = (ImageView) findViewById(R.id.mImagReport);
		menuIV = (ImageView) findViewById(R.id.mMenuIV);
		sendIV = (ImageView) findViewById(R.id.mImagSend);
		expressionIV = (ImageView) findViewById(R.id.mImagExpression);
		commentListView = (ListView) findViewById(R.id.lvComment);
		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		facePager = (ViewPager) findViewById(R.id.vPager);
		progressBar = (ProgressBar) findViewById(R.id.location_progressbar);
		
		 loadMoreFooter = new XListViewFooter(this);
		 
		 backIV.setOnClickListener(this);
		 reportIV.setOnClickListener(this);
		 menuIV.setOnClickListener(this);
		 sendIV.setOnClickListener(this);
		 inputEditText.setOnClickListener(this);
		 expressionIV.setOnClickListener(this);
	    
	    // 68 must match the emojiNames length and the page bounds in createExpressionPage.
	    emojiKeys = createEmojiKeys(68);
	    emojiLabels = toStringList(emojiNames);
	    
	    //表情列表，每页13个，最后一个为删除键
	    List<View> views = new ArrayList<View>();
	    View gv1 = createExpressionPage(1);
	    View gv2 = createExpressionPage(2);
	    View gv3 = createExpressionPage(3);
	    View gv4 = createExpressionPage(4);
	    View gv5 = createExpressionPage(5);
	    View gv6 = createExpressionPage(6);

	    views.add(gv1);
	    views.add(gv2);
	    views.add(gv3);
	    views.add(gv4);
	    views.add(gv5);
	    views.add(gv6);
	    facePager.setAdapter(new ViewPagerAdapter(views));
	}
	/**
	 * Parses the header text as an integer and subtracts one. Text that isn't a number throws
	 * NumberFormatException.
	 */
	public void decrementCommentCount() {
		commentCountTV.setText(""+(Integer.valueOf(commentCountTV.getText().toString())-1));;
	}
	/**
	 * Id of the comment being replied to. It is cleared together with replyTo.
	 */
	String replyToId = "";//回复到哪个评论
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackIV://返回
			this.finish();
			break;
		case R.id.mImagReport://举报
			ReportActivity.startWithScreenshot(this, statusObjectId, true);
			break;
		// Switches between the soft keyboard and the emoji panel. Opening either one closes the
		// other, and the button's selected state follows expressionShown.
		case R.id.mImagExpression:
			if(expressionShown){
				showKeyboard();
				expressionShown = !expressionShown;
				expressionIV.setSelected(expressionShown);
				if(faceContainer.getVisibility() == View.VISIBLE){
					faceContainer.setVisibility(View.GONE);
				}
			}else{
				hideKeyboard();
				expressionShown = !expressionShown;
				expressionIV.setSelected(expressionShown);
				if(faceContainer.getVisibility() == View.GONE){
					faceContainer.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.mImagSend:
			Analytics.trackError("点击发\ufffd?\ufffd按\ufffd?", "点击发\ufffd?\ufffd按\ufffd?");
			// The icon hides at once. setSending shows it again on empty input, and the callbacks
			// show it when the request ends.
			sendIV.setVisibility(View.GONE);
			String edit = inputEditText.getText().toString();
			System.out.println("send:"+sending);
			if(!sending){
			if(edit.length()>0){
				setSending(true);
				scrollToLast = true;
				// A reply is kept only if the "@name:" prefix set by tapping a comment still has
				// both characters; otherwise this becomes a top-level comment.
				if(!inputEditText.getText().toString().contains("@")||!inputEditText.getText().toString().contains(":")){
					replyToId = "";
					replyTo = null;
				}
				sendComment(replyTo);
			}else{
				setSending(false);
				ToastUtils.showShort(this, "评论内容不能为空");
			}
			}
			break;
		case R.id.mImagAvatar:
			// The author opens the user's own profile; anyone else opens the other-user profile
			// with the author's id.
			if(statusObjectId.equals(User.getCurrentUser().getObjectId()))
				NewPersonalActivity.start(this);
				else 
					OtherUserActivity.start(this,statusObjectId);
			break;
		// Asks for confirmation in a dialog. The dialog closes as soon as the request starts, not
		// when it returns. On success this screen finishes without setting a result.
		case R.id.deleteStatusesTV:
			final View dialogView = View.inflate(this, R.layout.dialog_ifdeletedt, null);
			final Dialog dialog = new Dialog(this,R.style.mydialog);
			
			dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialogView.findViewById(R.id.bt_positive).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					
					CloudApi.deleteStatus(statusesInfor, new ApiCallback<String>() {

						@Override
						public void onSuccess(String returnString) {
							Analytics.trackError("删除返回数据", returnString+"");
							ToastUtils.showShort(FriendsCircleDetailActivity.this, "删除成功");
							//首页更新标记
							MyFriendCicleActivity.sLoaded = true;
							finish();
						}

						@Override
						public void onError(AVException error) {
							ToastUtils.showError(error);
						}
					});
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(dialogView);
			dialog.show();
			
			break;
		// Disabled until the callback runs so a double tap can't send two likes. On success the
		// count is the shown text plus one, for example "7" becomes "8". It is written to both
		// toggles and returned with isLike and likeCount.
		case R.id.praiseTV:
				praiseTV.setClickable(false);
				CloudApi3.likeStatus(statusesInfor, new ApiCallback<String>() {

					@Override
					public void onSuccess(String returnString) {
						String returnNum = Integer.parseInt(praiseTV.getText().toString())+1+"";
						praiseTV.setText(returnNum);
						cancelPraiseTV.setText(returnNum);
						praiseTV.setClickable(true);
						praiseTV.setVisibility(View.GONE);
						cancelPraiseTV.setVisibility(View.VISIBLE);
						Analytics.trackError("点赞返回数据", returnNum+"");
						statusesInfor.setLikeCount(returnNum);
						statusesInfor.setLiked(true);
						Intent intent = new Intent();
						intent.putExtra("statusesInfor", statusesInfor);
						intent.putExtra("isLike", true);
						intent.putExtra("likeCount", Integer.parseInt(returnNum));
						setResult(RESULT_OK, intent);
						Analytics.trackError("return", -1+" "+intent);
					}

					@Override
					public void onError(AVException error) {
						praiseTV.setClickable(true);
						ToastUtils.showError(error);
					}
				});
			break;
		// Mirrors the like case: the shown count minus one, for example "8" becomes "7", then the
		// like button shows again.
		case R.id.cancelPraiseTV:
			cancelPraiseTV.setClickable(false);
			CloudApi.removeLike(statusesInfor, new ApiCallback<String>() {

				@Override
				public void onSuccess(String returnString) {
					int currentOwnerLikeCount = Integer.parseInt(praiseTV.getText().toString()) - 1;
					praiseTV.setText(currentOwnerLikeCount+"");
					cancelPraiseTV.setText(currentOwnerLikeCount+"");
					cancelPraiseTV.setClickable(true);
					praiseTV.setVisibility(View.VISIBLE);
					cancelPraiseTV.setVisibility(View.GONE);
					statusesInfor.setLikeCount(currentOwnerLikeCount+"");
					statusesInfor.setLiked(false);
					Intent intent = new Intent();
					intent.putExtra("statusesInfor", statusesInfor);
					intent.putExtra("isLike", false);
					intent.putExtra("likeCount", currentOwnerLikeCount);
					setResult(RESULT_OK, intent);
					Analytics.trackError("return", currentOwnerLikeCount+" "+currentOwnerLikeCount);
				}

				@Override
				public void onError(AVException error) {
					cancelPraiseTV.setClickable(true);
					ToastUtils.showError(error);
				}
			});
			break;
		// Tapping the input closes the emoji panel.
		case R.id.et_sendmessage:
			faceContainer.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Read from the launch intent. "notifications" makes onCreate fetch the post from the server.
	 */
	String liked = "";//用来记录是收到后通知点击跳过来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_details);
		
		// The short side minus a 120dp margin, split into 3. For example, 1080 px with 120dp = 360
		// px gives large 240, medium 360 and small 480.
		imageSizeLarge = (AppConfig.getShortSide() - DensityUtils.dp2px(this, 120.0F)) / 3;
		imageSizeMedium = imageSizeLarge*3/2;
		imageSizeSmall = imageSizeLarge*2;
		liked = getIntent().getStringExtra("liked");
		statusesInfor = getIntent().getParcelableExtra("statusesInfor");
		gender = statusesInfor.getUser().getGender();
		statusId = statusesInfor.getStatusId();
		statusObjectId = statusesInfor.getUser().getObjectId();
		initViews();
		
		// An explicit isLike extra overrides the like state in the parcel. likeCount falls back to
		// the parcel's own count when missing.
		if (getIntent().hasExtra("isLike")) {
			boolean isLike = getIntent().getBooleanExtra("isLike", false);
			int likeCount = getIntent().getIntExtra("likeCount", Integer.parseInt(statusesInfor.getLikeCount()));
			statusesInfor.setLikeCount(likeCount+"");;
			statusesInfor.setLiked(isLike);
		}
		
		// Row 0 is the header, comments are rows 1 to size, and the footer comes after, so
		// position - 1 is the comment index. Tapping a comment fills the "@nickname:" prefix and
		// remembers the reply target.
		commentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头部和底部不是评论
				if(position < 1 || position > comments.size()) return;
				Analytics.trackError("评论下标", (position-1)+"");
				inputEditText.setText("@"+comments.get(position-1).getUser().getNickname()+":");
				replyToId = comments.get(position-1).getObjectId();
				replyTo = comments.get(position-1);
			}
		});
		
		// Gaining focus closes an open emoji panel. Losing focus hides both the keyboard and the
		// panel.
		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(expressionShown){
						faceContainer.setVisibility(View.GONE);
						expressionShown = !expressionShown;
						expressionIV.setSelected(expressionShown);
					}
				}else{
					hideKeyboard();
					faceContainer.setVisibility(View.GONE);
				}
				
			}
		});
		// Must come after statusesInfor is loaded, since createHeader reads it.
		headerView = createHeader();
		headerView.setFocusable(true);
		//点击头部时取得焦点并收起键盘
		headerView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			   v.requestFocus();
			   hideKeyboard();   
			   return false;
			}
		});
		// The header and footer are added before setAdapter, which ListView needs on older
		// platform versions.
		commentListView.addFooterView(loadMoreFooter);
		commentListView.addHeaderView(headerView);
		commentListView.setAdapter(commentAdapter);
		Analytics.trackError("动态id", statusId+" "+"添加头部");
		
		// The fetched copy replaces statusesInfor before it is shown. The comment request below
		// still runs at the same time with the intent's copy.
		if(liked.equals("notifications")){
			CloudApi2.getStatus(statusId, new ApiCallback<StatusesInfor>() {

				@Override
				public void onSuccess(StatusesInfor statusesInfor) {
					Analytics.trackError("获取动态详情", statusesInfor.getAddress()+"");
					FriendsCircleDetailActivity.this.statusesInfor = statusesInfor;
					showStatus(statusesInfor);
				}

				@Override
				public void onError(AVException error) {
					Analytics.trackError("获取动态详情", error.getMessage()+"");
					showError(error);
				}
			});
		}else{
			loadMoreFooter.startLoading();
			showStatus(statusesInfor);
		}
		CloudApi2.getStatusComments(page, statusesInfor, 
				new ApiCallback<List<StatusComment>>() {
					@Override
					public void onSuccess(List<StatusComment> statusComments) {
						Analytics.trackError("正在获取的页\ufffd?:", page+"");
						Analytics.trackError("获取评论返回数据", statusComments+"");
						if(statusComments.size()>=20) lastPage = page + 1;
						if(page>1){//不是第一页
							if(!scrollToLast){//翻页后不是向上滚就继续载入下页
								comments.addAll(statusComments);
								commentAdapter.refreshComments(comments);
								commentAdapter.notifyDataSetChanged();
								commentListView.setSelection((page-1)*20);
							}else{
								StatusComment sC =statusComments.get(statusComments.size()-1);
								comments.add(sC);
								commentAdapter.refreshComments(comments);
								commentAdapter.notifyDataSetChanged();
								scrollToLast = false;
								commentListView.setSelection(comments.size()-1);
							}
						}else{
							comments.clear();
							comments.addAll(statusComments);
							commentAdapter.refreshComments(comments);
							commentAdapter.notifyDataSetChanged();
							if(!scrollToLast){
								commentListView.setSelection(0);
							}else{
								commentListView.setSelection(statusComments.size()-1);
								scrollToLast = false;
							}
						}
						if(page>=lastPage)
							loadMoreFooter.setNoMore();
						loadMoreFooter.stopLoading();
					}

					@Override
					public void onError(AVException error) {
						loadMoreFooter.stopLoading();
						Analytics.trackError("获取平评论错误返回", error.getMessage()+"");
					}
				});
		
		//点击加载更多
		loadMoreFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(page<lastPage){
					page++;
					CloudApi2.getStatusComments(page, statusesInfor,
							new ApiCallback<List<StatusComment>>() {
								@Override
								public void onSuccess(List<StatusComment> statusComments) {
									Analytics.trackError("正在获取的页\ufffd?:", page+"");
									Analytics.trackError("获取评论返回数据", statusComments+"");
									if(statusComments.size()>=20) lastPage = page + 1;
									System.out.println("page:"+page);
									System.out.println("lastPage:"+lastPage);
									
									if(page>1){//不是第一页
										if(!scrollToLast){//翻页后不是向上滚就继续载入下页
											comments.addAll(statusComments);
											commentAdapter.refreshComments(comments);
											commentAdapter.notifyDataSetChanged();
											commentListView.setSelection((page-1)*20);
										}else{
											StatusComment sC =statusComments.get(statusComments.size()-1);
											comments.add(sC);
											commentAdapter.refreshComments(comments);
											commentAdapter.notifyDataSetChanged();
											scrollToLast = false;
											commentListView.setSelection(comments.size()-1);
										}
									}else{
										comments.clear();
										comments.addAll(statusComments);
										commentAdapter.refreshComments(comments);
										commentListView.setAdapter(commentAdapter);
										if(!scrollToLast){
											commentListView.setSelection(0);
										}else{
											commentListView.setSelection(statusComments.size()-1);
											scrollToLast = false;
										}
									}
									if(page>=lastPage)
										loadMoreFooter.setNoMore();
									loadMoreFooter.stopLoading();
								}

								@Override
								public void onError(AVException error) {
									loadMoreFooter.stopLoading();
									Analytics.trackError("获取平评论错误返回", error.getMessage()+"");
								}
							});
					loadMoreFooter.startLoading();
				}
			}
		});
		
		Analytics.trackError("listview添加头部", commentListView+" "+"添加头部");
		
		inputEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {//软键盘中的回车键
				// IME_NULL is the action id for the Enter key. The same "@" and ":" rule as the
				// send button decides between a reply and a top-level comment. Returning false
				// keeps the default handling.
				if(actionId == EditorInfo.IME_NULL && !sending){
					Analytics.trackError("点击软键盘回车键", "点击软键盘回车键");
					if(!(inputEditText.getText().toString().contains("@") && inputEditText.getText().toString().contains(":"))){
						replyToId = "";
						replyTo = null;
					}
					sendComment(replyTo);
				}
				
				return false;
			}
		});
		
		// Runs after the adapter removes a comment. It reads the lowered header count back into
		// statusesInfor so the caller sees it.
		commentAdapter.setOnDeleteListener(new CommentAdapter.OnCommentDeleteListener() {
			
			@Override
			public void onCommentDeleted() {
				decrementCommentCount();
				statusesInfor.setCommentCount(Integer.parseInt(commentCountTV.getText().toString()));
				Intent intent = new Intent();
				intent.putExtra("statusesInfor", statusesInfor);
				setResult(RESULT_OK, intent);
			}
		});
	}

	// 点击图片查看大图
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rebuilds the full-size photo list on each tap from the AVFile images. The tapped
		// position and the small images are passed so the viewer opens at the same picture.
		photos.clear();
		for (int i = 0; i < statusesInfor.getImages().size(); i++) {
			Photo p = new Photo();
			p.initPhoto((AVFile) statusesInfor.getImages().get(i));
			photos.add(p);
		}
		Intent intent = new Intent(this, PhotoViewActivity.class);
		// 传点击位置，方便查看大图时的滚动
		intent.putExtra("POSITION", position);
		intent.putExtra("IMAGES", photos);
		intent.putExtra("SMALLIMAGES", statusesInfor.getSmallImages());
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_out, 0);
		
	}
	//点击返回退出动画 本类表情框消失
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the emoji panel when the input is focused and the panel is open; otherwise
		// it finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(inputEditText.isFocused()&&faceContainer.getVisibility()==View.VISIBLE){
				toggleExpression();
			}else finish();
		}
		return false;
	}
}
