package com.mivonia.professionalFrench.model;

import java.io.Serializable;

/** One of the three home favourite slots: the item's name, its type (which screen opens it) and its url or id. */
public class Favorite1Items implements Serializable {

    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
