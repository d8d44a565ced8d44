package com.galnonia.isitok.Classes;

/**
 * Holds one chart entry's user, post, score and type, all kept as strings.
 */
public class ChartWalkUsersInfo {
    public String userName;
    public String userID;
    public String photoURL;
    public String postID;
    public String score;
    public String userType;
}
