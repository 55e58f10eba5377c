package com.fenvara.antilost;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fenvara.antilost";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "V1.3.4";
}
