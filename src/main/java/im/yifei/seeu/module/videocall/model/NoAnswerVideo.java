/*
 * A stored record of a video call that went unanswered, holding the caller's id, nickname, avatar
 * and time; queries return records newest first through the VS selector.
 */
package im.yifei.seeu.module.videocall.model;

import im.yifei.seeu.db.VS;

import java.util.Date;
import java.util.List;

public class NoAnswerVideo extends VS {
	public String objectId;
	public String nickname;
	public String avatar;
	public Date mDate;


	public static List<NoAnswerVideo> getAll(){

		List<NoAnswerVideo> result = getSelect(NoAnswerVideo.class).orderBy("mDate DESC").findAll();
		return result;
	}

	public static NoAnswerVideo getFirst(){

		// The query is limited to one row, so this is the newest record, or null when nothing is
		// stored.
		List<NoAnswerVideo> result = getSelect(NoAnswerVideo.class).orderBy("mDate DESC").limit("1").findAll();
		if(result != null &&  result.size() > 0){
			return result.get(0);
		}
		return null;
	}

}
