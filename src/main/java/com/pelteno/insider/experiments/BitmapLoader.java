package com.pelteno.insider.experiments;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelteno.insider.StaticUtils;

/**
 * Loads an image from a URL at the given width and height on a background thread and passes the
 * bitmap to the listener on the UI thread. doInBackground delegates to loadBitmap and
 * onPostExecute to deliverBitmap.
 */
public class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

    private String mImageUrl;
    private int mWidth;
    private int mHeight;
    private BitmapListener mBitmapListener;

    public BitmapLoader(String imageUrl, int width, int height, BitmapListener bitmapListener) {
        mImageUrl = imageUrl;
        mWidth = width;
        mHeight = height;
        mBitmapListener = bitmapListener;
    }

    protected Bitmap loadBitmap(Void... params) {
        return StaticUtils.loadImageFromUrl(mImageUrl, mWidth, mHeight);
    }

    protected void deliverBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The result is passed on without a null check, so the listener gets whatever
        // loadImageFromUrl returned.
        mBitmapListener.bitmapLoaded(bitmap);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }

    /**
     * Callback invoked on the UI thread once the load finishes.
     */
    interface BitmapListener {
        void bitmapLoaded(Bitmap bitmap);
    }
}
