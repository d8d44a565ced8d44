package com.obnelor.nocropper;

/**
 * The part of the bitmap that lies inside the crop frame, in bitmap pixels.
 */
public class CropInfo {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    CropInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "CropInfo{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
