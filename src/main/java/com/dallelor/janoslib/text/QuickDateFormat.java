package com.dallelor.janoslib.text;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times by a date pattern in which fff stands for the milliseconds and zzz for the zone.
 */
public class QuickDateFormat {
    private final SimpleDateFormat _dateFormat;

    public QuickDateFormat(String pattern) {
        _dateFormat = new SimpleDateFormat(pattern.replace("fff", "SSS"));
    }

    public synchronized String format(long millis) {
        return _dateFormat.format(new Date(millis));
    }
}
