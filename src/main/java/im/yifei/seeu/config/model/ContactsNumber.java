package im.yifei.seeu.config.model;

/**
 * Plain holder for the three contact counts; unset fields stay zero.
 */
public class ContactsNumber {
	
	
	public int attention;//关注数
	public int fans;//粉丝数
	public int friend;//朋友数（累计）

}
