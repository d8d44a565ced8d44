package com.galnonia.isitok.Classes;

/**
 * One image of the device gallery: its file path, the folder it is in, its index in the list and
 * whether it is the selected one.
 */
public class GalleryImageInfo {
    public String path;
    public String folderName;
    public int position;
    public boolean isSelected = false;

    public GalleryImageInfo(String path, String folderName) {
        this.path = path;
        this.folderName = folderName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
