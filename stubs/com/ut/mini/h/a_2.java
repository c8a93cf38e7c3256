// Stand-in for the UT analytics SDK's event listener base (obfuscated h.a_2): the event ids it takes and the handler.
package com.ut.mini.h;

public abstract class a_2 {
    /** Event ids this listener subscribes to. */
    public abstract int[] a();

    public abstract void a(int eventId, Object data);
}
