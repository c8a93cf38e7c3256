/*
 * Holds the current user's contact counts in static fields that any code can read or set, and
 * posts an EventBus message tagged "contactsNum" when asked. Each setter raises isNeedToUpdate;
 * nothing here clears it.
 */
package im.yifei.seeu.config.model;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.bean.MessageEvent;

public class ContactsNumberObserve {
	
	/**
	 * All three counts stay at -1 until their setter first runs.
	 */
	private static int attention=-1;//关注数
	private static int fans=-1;//粉丝数
	private static int friend=-1;//朋友数
	
	public static boolean isNeedToUpdate=false;//缓存控制开关
	
	

	
	public static int getAttention() {
		return attention;
	}
	public static int getFans() {
		return fans;
	}
	public static int getFriend() {
	
		return friend;	
	}

	public static void setAttention(int newAttention) {
		isNeedToUpdate=true;
		attention = newAttention;
	}
	public static void setFans(int newFans) {
		isNeedToUpdate=true;
		fans = newFans;
	}
	public static void setFriend(int newFriend) {
		isNeedToUpdate=true;
		friend = newFriend;
	}
	
	/**
	 * Posting is separate from the setters, so callers can change several counts and then send one
	 * event.
	 */
	public static void postEvent(){
		EventBus.getDefault().post(new MessageEvent("contactsNum"));
	}
		
}
