package com.galnonia.isitok.Classes;

/**
 * Selects whether a chart page covers the weekly or the monthly period.
 */
public enum ChartWalkType {
    Weekly,
    Monthly
}
