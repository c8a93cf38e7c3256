/*
 * Wraps a TextView so competing callers can show text by priority: new text replaces the current
 * text only if its priority is at least the current one, and hide resets the priority to -1.
 */
package im.yifei.seeu.module.videocall.common;

import android.view.View;
import android.widget.TextView;

public class PriorityTextView {
	public PriorityTextView(TextView view) {
		this.view = view;
	}
	TextView view;
	/**
	 *当前最高的权重
	 */
	int priority = -1;
	public void hide(){
		view.setVisibility(View.INVISIBLE);
		priority = -1;
	}
	
	public void show(String text){
		showWithPriority(text, 0);
	}
	
	/**
	 * @param priority 权重
	 * @param text
	 * 显示文字加上权重，不低于之前的将会覆盖之前的。 低于之前的不更新文字，
	 */
	public void showWithPriority(String text, int priority){
		view.setVisibility(View.VISIBLE);
		if(priority >= this.priority){
			view.setText(text);
			this.priority = priority;
		}
	}
}
