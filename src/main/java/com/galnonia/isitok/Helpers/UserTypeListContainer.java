/*
 * Stores UserListLevel entries in one eagerly created shared instance, keyed by each entry's level
 * string, for lookup by level.
 */
package com.galnonia.isitok.Helpers;

import com.galnonia.isitok.Classes.UserListLevel;

import java.util.HashMap;
import java.util.Map;

public class UserTypeListContainer {

    private static final UserTypeListContainer shared = new UserTypeListContainer();
    private Map<String, UserListLevel> levelInfos = new HashMap<>();

    private UserTypeListContainer() {

    }

    public static UserTypeListContainer getInstance() {
        return shared;
    }

    public void addUserListLevel(UserListLevel info) {
        // A later entry with the same level replaces the earlier one; info must not be null since
        // its level is read.
        levelInfos.put(info.level, info);
    }

    public UserListLevel getUserTypeByLevel(String level) {
        // Returns null for any level never added.
        return levelInfos.get(level);
    }

}
