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
}
