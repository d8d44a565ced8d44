/*
 * Callback type with four methods, covering post edits, post deletion and comment block and
 * unblock results.
 */
package com.galnonia.isitok.Helpers;

public interface MyPostUpdateListener {
    public void updateThePost(String postId, String updateData);
    public void postDeletedUpdate();
    public void blockCommentSuccess();
    public void unblockCommentSuccess();
}
