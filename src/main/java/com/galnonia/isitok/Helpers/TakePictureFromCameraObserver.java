package com.galnonia.isitok.Helpers;

/**
 * Eager singleton with one listener slot. addListener replaces any earlier listener.
 */
public class TakePictureFromCameraObserver {
    private  static  final TakePictureFromCameraObserver shared=new TakePictureFromCameraObserver();
    private TakePictureFromCameraListener editor;

    private TakePictureFromCameraObserver()
    {

    }

    public static TakePictureFromCameraObserver getInstance()
    {
        return shared;
    }

    /**
     * A listener must be registered through addListener before this is called.
     */
    public void GetCameraPicture()
    {
       editor.takePictureFromCamera();
    }

    public void addListener(TakePictureFromCameraListener editor)
    {
        this.editor=editor;
    }
}
