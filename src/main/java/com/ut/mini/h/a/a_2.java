/*
 * Handles only event id 65536: when its payload is a Map, derives a string from it and, if
 * non-empty, forwards it with "3" to a shared core instance; exceptions are printed.
 */
package com.ut.mini.h.a;

import com.ut.mini.core.d.b_2;

import java.util.Map;

public class a_2 extends com.ut.mini.h.a_2 {
	@Override
	public int[] a() {
		return new int[] { 65536 };
	}

	@SuppressWarnings("unchecked")
	@Override
	public void a(final int eventid, Object object) {
		if (eventid == 65536 && object instanceof Map) {
			try {
				String url = b_2.b((Map) object);
				if (url != null && url.length() > 0) {
					com.ut.mini.core.b_2.a().a(url, "3");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
