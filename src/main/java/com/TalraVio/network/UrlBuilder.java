package com.TalraVio.network;

/**
 * Builds the endpoint URLs of the app's server. The base is read once from the system property
 * "talravio.base_url".
 */
public class UrlBuilder {

    public static final String BASE_URL = System.getProperty("talravio.base_url", "http://127.0.0.1:8765/app/");

    public static String buildUrl(String endpoint) {
        return BASE_URL + endpoint;
    }

    /** URL of a file the server serves (images, media) from its path: the same host, without "app/". */
    public static String buildFileUrl(String path) {
        return BASE_URL.replaceFirst("app/$", "") + path;
    }
}
