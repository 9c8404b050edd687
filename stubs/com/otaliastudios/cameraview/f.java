/** Stand-in for the camera library's listener: a(byte[]) receives each picture as JPEG bytes. */
package com.otaliastudios.cameraview;

public abstract class f {
    public void a(byte[] data) {}
}
