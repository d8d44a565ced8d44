/*
 * Tells whether a FollowMeta page lists followers or followed accounts.
 */
package com.galnonia.isitok.Classes;

public enum FollowType {Follower,Following
}
