/*
 * Callback an implementer runs to take a picture with the camera.
 */
package com.galnonia.isitok.Helpers;

public interface TakePictureFromCameraListener {
    public void takePictureFromCamera();
}
