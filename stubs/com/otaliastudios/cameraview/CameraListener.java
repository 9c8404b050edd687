/** Stand-in for the camera library's listener: onPictureTaken receives each picture as JPEG bytes. */
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {}
}
