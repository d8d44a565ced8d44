/*
 * Lazily created singleton that remembers keys of posts marked as deleted, so other code can check
 * a key before showing the post. Membership depends only on whether the key is present, and every
 * stored value is true.
 */
package com.galnonia.isitok.Helpers;

import java.util.HashMap;
import java.util.Map;

public class DeletedPostsCacheManager {
    public Map<String,Boolean> deleteds = new HashMap<>();

    private static DeletedPostsCacheManager instance;

    public static DeletedPostsCacheManager getInstance() {
        if(instance == null) {
            instance = new DeletedPostsCacheManager();
        }
        return instance;
    }

    private DeletedPostsCacheManager() {
    }

    public void addDeletedPost(String postKey) {
        deleteds.put(postKey, true);
    }

    /**
     * Checks presence of the key, not the stored value, so the result is never null and an unknown
     * key gives false.
     */
    public Boolean contains(String postKey) {
        return deleteds.containsKey(postKey);
    }

    public void removeDeletedPost(String key) {
        deleteds.remove(key);
    }
}
