/*
 * Mutable pair of a display name and a URL string. Both are null until set and are never checked.
 */
package com.TalraVio.model;

public class Link {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
