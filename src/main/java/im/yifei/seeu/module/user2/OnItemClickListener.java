package im.yifei.seeu.module.user2;

/**
 * The item listener of the user2 adapters, usable without naming UserInfoAdapter.
 */
public interface OnItemClickListener extends UserInfoAdapter.OnItemClickListener {
}
