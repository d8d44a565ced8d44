/*
 * Relays a take-picture request from any caller to the single listener stored in an eagerly
 * created shared instance.
 */
package com.galnonia.isitok.Helpers;

public class TakePictureFromCameraObserver {
    private  static  final TakePictureFromCameraObserver shared=new TakePictureFromCameraObserver();
    private TakePictureFromCameraListener listener;

    private TakePictureFromCameraObserver()
    {

    }

    public static TakePictureFromCameraObserver getInstance()
    {
        return shared;
    }

    public void GetCameraPicture()
    {
       // No null check: addListener must be called first or this throws NullPointerException; a
       // later addListener replaces the earlier listener.
       listener.takePictureFromCamera();
    }

    public void addListener(TakePictureFromCameraListener listener)
    {
        this.listener=listener;
    }
}
