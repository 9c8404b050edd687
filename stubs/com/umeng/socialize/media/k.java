package com.umeng.socialize.media;

/** Stand-in for the share SDK's web link (obfuscated names kept as the app calls them); ShareAction reads its fields. */
public class k {
    public final String url;
    public String title = "", description = "";

    public k(String url) { this.url = url; }
    public void b(String title) { this.title = title; }
    public void a(UMImage thumb) {} // no image in a text share
    public void a(String description) { this.description = description; }
}
