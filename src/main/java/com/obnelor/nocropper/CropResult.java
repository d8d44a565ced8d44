/*
 * Same shape as BitmapResult but carrying CropInfo: success wraps the given info, while the
 * in-process and error factories leave it null, so getCropInfo only has a value when getState is
 * SUCCESS.
 */
package com.obnelor.nocropper;

public class CropResult {

    private final CropInfo cropInfo;
    private final CropState state;

    private CropResult(CropInfo cropInfo, CropState state) {
        this.cropInfo = cropInfo;
        this.state = state;
    }

    static CropResult inProcessFailure() {
        return new CropResult(null, CropState.FAILURE_GESTURE_IN_PROCESS);
    }

    static CropResult success(CropInfo cropInfo) {
        return new CropResult(cropInfo, CropState.SUCCESS);
    }

    static CropResult error() {
        return new CropResult(null, CropState.ERROR);
    }

    public CropInfo getCropInfo() {
        return cropInfo;
    }

    public CropState getState() {
        return state;
    }
}
