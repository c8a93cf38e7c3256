/*
 * A stored record of a past video talk with a target, holding its duration, an image path and a
 * date; getAll lists the records newest first.
 */
package im.yifei.seeu.module.videocall.model;

import im.yifei.seeu.db.VS;

import java.util.Date;
import java.util.List;

public class TalkHistory extends VS {

	public String targetObjectId;
	public long duration;
	public String imgPath;
	public Date mDate;
	
	public static List<TalkHistory> getAll(){
		List<TalkHistory> result = getSelect(TalkHistory.class).orderBy("mDate DESC").findAll();
		return result;
	}
	
	
	public static TalkHistory getHistoryById(String objectId){
		// 转义单引号，避免拼接进查询条件时被注入
		String escapedId = objectId == null ? null : objectId.replace("'", "''");
		List<TalkHistory> result = getSelect(TalkHistory.class).where("targetObjectId = '"+escapedId+"'").findAll();
		// Only the first matching row is returned, in whatever order the query yields; the method
		// returns null when no row matches.
		if(result.size() == 0)
			return null;
		return result.get(0);
	}
}
