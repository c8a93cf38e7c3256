package im.yifei.seeu.module.easemob.utils;

/**
 * Plain field holder; fields left unset stay 0 or null.
 */
public class VideoEntity {

	public int ID;
	public int duration;// 时长
	public String title;// 名字
	public String filePath;// 绝对路径
	public int size;// 大小
}
