/*
 * A plain event holding a command action name and the dial id it refers to, posted on the
 * EventBus.
 */
package im.yifei.seeu.module.videocall.model;

public class DialEvent {
	 
		public DialEvent(String action, String dialId) {
			this.action  = action;
			this.dialId = dialId;
		}
		public String action;
		public String dialId;
}
