/*
 * Crops a bitmap off the UI thread through AsyncTask: onPreExecute calls onStarted, doInBackground
 * hands the first Cropper to cropInBackground, and onPostExecute passes the result to
 * deliverResult, which picks the callback.
 */
package com.obnelor.nocropper;

import android.os.AsyncTask;

public class CropperTask extends AsyncTask<Cropper, Void, BitmapResult> {

    private final CropperCallback callback;
    /**
     * Set on the worker thread and read in onPostExecute; AsyncTask orders those calls, so the
     * flag is seen there.
     */
    private boolean isOOMThrown = false;

    public CropperTask(CropperCallback callback) {
        this.callback = callback;
    }

    protected BitmapResult cropInBackground(Cropper... params) {
        BitmapResult result;
        try {
            result = BitmapResult.success(params[0].cropBitmap());
        } catch (OutOfMemoryError ex) {
            isOOMThrown = true;
            // Null stands for out-of-memory; deliverResult checks it together with isOOMThrown.
            result = null;
        } catch (IllegalArgumentException ex) {
            result = BitmapResult.error();
        }
        return result;
    }

    protected void deliverResult(BitmapResult result) {
        if (result == null || isOOMThrown) {
            callback.onOutOfMemoryError();

        } else {

            if (result.getState() == CropState.ERROR) {
                callback.onError();
            }

            // A SUCCESS result whose bitmap is null reaches no callback at all.
            if (result.getBitmap() != null) {
                callback.onCropped(result.getBitmap());
            }
        }
    }

    @Override
    protected BitmapResult doInBackground(Cropper... params) {
        return cropInBackground(params);
    }

    @Override
    protected void onPostExecute(BitmapResult bitmapResult) {
        deliverResult(bitmapResult);
    }

    @Override
    protected void onPreExecute() {
        callback.onStarted();
    }
}
