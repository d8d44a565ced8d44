/*
 * Keeps an in-memory set of blocked user ids in one shared instance created on first getInstance
 * call, with add, check and remove by id.
 */
package com.galnonia.isitok.Helpers;

import java.util.HashMap;
import java.util.Map;

public class UserBlockManager {

    private static UserBlockManager instance = null;

    /**
     * Public, so other code may change it directly; addBlockedUser only ever stores true, and
     * contains looks only at whether the key exists.
     */
    public Map<String,  Boolean> blockeds = new HashMap<>();

    private UserBlockManager() {

    }

    public static UserBlockManager getInstance() {
        if(instance == null) {
            instance = new UserBlockManager();
        }

        return instance;
    }

    /**
     * Adding an id twice still leaves one entry, and removing an id never added does nothing.
     */
    public void addBlockedUser(String uid) {
        blockeds.put(uid, true);
    }

    public Boolean contains(String uid) {
        return blockeds.containsKey(uid);
    }

    public void removeBlockedUser(String uid) {
        blockeds.remove(uid);
    }

}
