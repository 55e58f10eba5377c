/*
 * Vendor checks that each pass lowercase keywords to is, which returns true when any keyword
 * appears as a substring of the manufacturer or the brand.
 */
package com.fenvara.antilost.util.permission.backstage;

import android.os.Build;

/**
 * 判断手机厂商, 依据 Build.MANUFACTURER 与 Build.BRAND (不区分大小写)
 */
public class RomUtils {

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return is("vivo", "iqoo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isLeeco() {
        return is("letv", "leeco");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }

    private static boolean is(String... names) {
        // String.valueOf turns a null field into the text "null" instead of throwing. Example: the
        // brand HONOR lowercases to honor, so isHuawei returns true.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase();
        String brand = String.valueOf(Build.BRAND).toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
