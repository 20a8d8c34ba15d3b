package com.tencent.tcmediax.config;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.tcmediax";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "3.3.0.249";

}
