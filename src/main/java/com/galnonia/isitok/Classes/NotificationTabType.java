/*
 * Enumerates the two notification tab kinds, OthersActions and MyActions.
 */
package com.galnonia.isitok.Classes;

public enum NotificationTabType {

    OthersActions,
    MyActions,
}
