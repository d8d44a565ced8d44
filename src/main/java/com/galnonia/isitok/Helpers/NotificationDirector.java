/*
 * Contract for objects that build an Intent from a Context and carry a notification id; being
 * Serializable lets them go into Intent extras.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public interface NotificationDirector extends Serializable {
    public Intent createIntentWithParameters(Context context);
    public int getNotificationId();
    public void setNotificationId(int notID);
}
