/*
 * Callback for code that can start editing a post, given the HomeFeedItem to edit.
 */
package com.galnonia.isitok.Helpers;

import com.galnonia.isitok.Classes.HomeFeedItem;

public interface PostEditDirectionListener{
    public void startPostEditIntentWithPost(HomeFeedItem item);
}
