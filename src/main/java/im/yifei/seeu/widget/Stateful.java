/*
 * Contract for objects that report two boolean states, active and locked.
 */
package im.yifei.seeu.widget;

public interface Stateful {
    public boolean isActive();
    public boolean isLocked();
}
