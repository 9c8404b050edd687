/** Stand-in for the camera library's logger: a(level) stores the log level (this stand-in logs nothing). */
package com.otaliastudios.cameraview;

public class g {
    static int level;
    public static void a(int l) { level = l; }
}
