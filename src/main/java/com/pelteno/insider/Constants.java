package com.pelteno.insider;

public class Constants {
    /**
     * Simple class names of the SDK's own activities.
     */
    public static final String INSIDER_ACTIVITY = "InsiderActivity";
    public static final String INSIDER_INAPP_ACTIVITY = "InsiderInappActivity";

    /**
     * Inapp triggers. TEST_INAPP is also the action and extra key of the in-app test broadcast.
     */
    public static final String PUSH_INAPP = "push_inapp";
    public static final String TEST_INAPP = "test_inapp";
    public static final String SOCIAL_PROOF = "social_proof";
    public static final String THANK_YOU_PAGE = "thank_you_page";
}
