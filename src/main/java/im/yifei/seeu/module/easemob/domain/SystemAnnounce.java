/*
 * Local announcement rows; getAll reads every stored row through VS's select builder, sorted
 * newest mDate first.
 */
package im.yifei.seeu.module.easemob.domain;

import im.yifei.seeu.db.VS;

import java.util.Date;
import java.util.List;

/**
 * 系统公告, kept in the local table.
 */
public class SystemAnnounce extends VS {
	public String objectId;
	public String content;
	public Date mDate;

	public static List<SystemAnnounce> getAll(){
		return getSelect(SystemAnnounce.class).orderBy("mDate DESC").findAll();
	}
}
