/*
 * Holds one page of a follower or following list: the total count and next-page marker as strings,
 * this page's users, and which list it is.
 */
package com.galnonia.isitok.Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowMeta  implements Serializable {
    public String count;
    public String nextPage;
    public ArrayList<UserClass> users;
    public FollowType followType;

    public FollowMeta(String count, String nextPage, ArrayList<UserClass> users,FollowType followType) {
        this.count = count;
        this.nextPage = nextPage;
        this.users = users;
        this.followType = followType;
    }

}
