package com.melnotix.konsumenapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melnotix.konsumenapp";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.2.1";

    /**
     * Nomor WhatsApp admin.
     */
    public static final String WA_ADMIN = "6281200000000";

    /**
     * URL dasar API backend.
     */
    public static final String BASE_URL = "https://app.konsumen.example/";

    /**
     * URL dasar proxy pelacakan.
     */
    public static final String TRACKING_PROXY_BASE_URL = "https://proxy.konsumen.example/simulatorproxy/";
}
