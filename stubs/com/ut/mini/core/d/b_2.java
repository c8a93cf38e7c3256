// Stand-in for a UT analytics SDK helper (obfuscated core.d.b_2): an event map as a URL query string.
package com.ut.mini.core.d;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class b_2 {
    public static String b(Map<?, ?> event) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : event.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }
}
