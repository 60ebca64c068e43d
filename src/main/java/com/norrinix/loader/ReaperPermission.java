package com.norrinix.loader;

/**
 * One permission an app asks for: a short title and a description of what it is used for.
 */
public class ReaperPermission {
    private final String title;
    private final String desc;

    public ReaperPermission(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
