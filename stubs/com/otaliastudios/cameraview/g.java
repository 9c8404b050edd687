/** Stand-in for the camera library's logger: a(level) sets the log level, which this stand-in has no use for, as it logs nothing. */
package com.otaliastudios.cameraview;

public class g {
    public static void a(int level) {}
}
