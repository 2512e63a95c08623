// Replacement for the relocated Tigase JaXMPP client library: reads XEP-0082 date-times (delay stamps).
package com.quanenix.tigase.jaxmpp.core.client.xmpp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormat {

    /** 2002-09-10T23:08:25Z, with optional fraction and a Z or +hh:mm zone; null when unreadable. */
    public Date parse(String s) {
        String t = s.trim().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(t);
        } catch (ParseException e) {
            return null;
        }
    }
}
