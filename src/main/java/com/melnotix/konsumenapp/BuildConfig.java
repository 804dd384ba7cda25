package com.melnotix.konsumenapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melnotix.konsumenapp";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.2.1";

    /**
     * Setting (JVM system property) that points both base URLs below at another backend, such as
     * the stand-in from stubs/ on this machine: its URL, ending in "/".
     */
    public static final String BACKEND_PROPERTY = "konsumen.backend";

    /**
     * Nomor WhatsApp admin.
     */
    public static final String WA_ADMIN = "6281200000000";

    /**
     * URL dasar API backend.
     */
    public static final String BASE_URL = System.getProperty(BACKEND_PROPERTY, "https://app.konsumen.example/");

    /**
     * URL dasar proxy pelacakan.
     */
    public static final String TRACKING_PROXY_BASE_URL = System.getProperty(BACKEND_PROPERTY) != null
            ? System.getProperty(BACKEND_PROPERTY) + "simulatorproxy/"
            : "https://proxy.konsumen.example/simulatorproxy/";
}
