package com.umeng.socialize.media;

/** Stand-in for the share SDK's web link; ShareAction reads its fields. */
public class UMWeb {
    public final String url;
    public String title = "", description = "";

    public UMWeb(String url) { this.url = url; }
    public void setTitle(String title) { this.title = title; }
    public void setThumb(UMImage thumb) {} // no image in a text share
    public void setDescription(String description) { this.description = description; }
}
