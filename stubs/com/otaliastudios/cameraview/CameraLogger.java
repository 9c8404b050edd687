/** Stand-in for the camera library's logger: setLogLevel sets the log level, which this stand-in has no use for, as it logs nothing. */
package com.otaliastudios.cameraview;

public class CameraLogger {
    public static final int LEVEL_WARNING = 2;

    public static void setLogLevel(int level) {}
}
