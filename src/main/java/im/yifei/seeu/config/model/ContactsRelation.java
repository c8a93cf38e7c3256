package im.yifei.seeu.config.model;

/**
 * Relation flags for one other user, seen from the current user's side.
 */
public class ContactsRelation {

	public boolean isAttention;// 是否是自己的关注
	public boolean isFans;// 是否是自己的fans
	public boolean isFriend;// 是否是自己的朋友
	public boolean isBlock;// 是否已经拉黑
	public boolean isBeBlock;// 是否被拉黑

}
