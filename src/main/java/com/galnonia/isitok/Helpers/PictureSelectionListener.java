/*
 * Callback type with one method for gallery requests and one for camera requests.
 */
package com.galnonia.isitok.Helpers;

public interface PictureSelectionListener {
    public void galleryRequest();
    public void cameraRequest();
}
