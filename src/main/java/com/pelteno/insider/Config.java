package com.pelteno.insider;

/**
 * Settings the app gives the SDK before it creates InsiderCore.
 */
public class Config {
    /**
     * Sent as partner_name / app_name, and the analytics app key.
     */
    public static String partnerName;
    /**
     * When set, replaces the insider_custom_endpoint base of the SDK's URLs.
     */
    public static String customEndpoint;
    /**
     * GCM sender id, used when the gcm_defaultSenderId resource is empty or absent.
     */
    public static String googleAppId;
    /**
     * Activity opened by a tapped push or an inapp deep link.
     */
    public static Class<?> landingActivity;
    public static boolean locationEnabled;
    /**
     * When true, each new push replaces the one still showing.
     */
    public static boolean pushCollapse;
    /**
     * Geofence polling interval in seconds; 0 keeps the service's default.
     */
    public static int pollingGeofence;
}
