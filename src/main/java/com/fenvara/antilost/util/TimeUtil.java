/*
 * Formats epoch milliseconds as text through SimpleDateFormat, and getNewTime passes in the
 * current time.
 */
package com.fenvara.antilost.util;

import com.fenvara.antilost.config.BaseConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化, 格式为 BaseConfig.SIMPLE_DATE_FORMAT, 使用默认时区
 */
public class TimeUtil {

    //当前时间
    public static String getNewTime() {
        return getNewTimeInTime(System.currentTimeMillis());
    }

    //指定时间(毫秒)
    public static String getNewTimeInTime(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat(BaseConfig.SIMPLE_DATE_FORMAT, Locale.getDefault()).format(new Date(time));
    }
}
