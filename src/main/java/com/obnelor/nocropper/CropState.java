package com.obnelor.nocropper;

/**
 * How a crop request ended.
 */
public enum CropState {
    SUCCESS,
    ERROR,
    FAILURE_GESTURE_IN_PROCESS
}
