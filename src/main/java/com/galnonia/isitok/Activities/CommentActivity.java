/*
 * Shows the comment thread of one post and lets the user add comments, reply to them and
 * swipe-delete their own, optionally with a photo from the camera or gallery. Pages come from the
 * server through getComment and GetCommentCallback into one flat commentList, where each top
 * comment is followed directly by its replies and its replyCount says how many rows follow it.
 * Posting inserts a row at once, marked as submitting and tagged with a random action id; the
 * server's answer is matched back by that id in updateTheList. Inserting, filtering and deleting
 * all adjust replyCount along the topComment chain so these spans stay right. onCreate must read
 * the post id and user id from the intent before any request, because every request and analytics
 * event uses them.
 */
package com.galnonia.isitok.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galnonia.R;
import com.galnonia.isitok.Adapters.CommentRecyclerAdapter;
import com.galnonia.isitok.Classes.CommentPicDialog;
import com.galnonia.isitok.Classes.CommentUsersClass;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.CameraUtils;
import com.galnonia.isitok.Helpers.ImagePath_Marshmallow;
import com.galnonia.isitok.Helpers.PictureSelectionListener;
import com.galnonia.isitok.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PictureSelectionListener so that CommentPicDialog can call back into cameraRequest or
 * galleryRequest once the user picks a photo source.
 */
public class CommentActivity extends BaseAppCombatActivity implements PictureSelectionListener {

    //region instance variables
    private static final String tag = "CommentActivity";   //for logging
    /**
     * Pull-to-refresh container. Its spinner is stopped in GetCommentCallback after a page has
     * been parsed.
     */
    private SwipeRefreshLayout commentSwipeRefresh;
    private ImageView commentImageExtra;
    /**
     * Copy of the attached photo, taken from the ImageView's drawing cache in the Glide callbacks.
     * Sending does not read it; it takes the bitmap from commentImageExtra's drawable instead.
     */
    Bitmap extraImageBitmap;
    /**
     * Holds the photo preview and its remove button. It becomes visible as soon as a camera or
     * gallery result arrives, before the image itself has loaded.
     */
    private ConstraintLayout extraImageRelativeLayout;
    private ImageView removeImageView;

    /**
     * Flat list in display order: each top comment is followed directly by its replyCount reply
     * rows. The same instance is handed to the adapter, so any code that replaces it must also
     * build a new adapter, as refresh and sendComment do.
     */
    ArrayList<CommentUsersClass> commentList = new ArrayList<>();
    CommentRecyclerAdapter adapter;

    /**
     * Chooses replyComment over sendComment when the send button is pressed. setReply sets it, and
     * replyComment clears it at its start.
     */
    private Boolean reply = false;
    private EditText commentEditText;
    private Button sendCommentBtn;
    private String postId;
    private String user_id;
    /**
     * Id of the comment being answered, taken from the first token of the setReply argument.
     */
    private String comment_id;
    private String tempComment;
    private RecyclerView commentRv;
    private ImageView backBtn;
    /**
     * Tells the send methods to attach the preview image. onActivityResult sets it;
     * removeExtraImage clears it.
     */
    Boolean hasExtraImage = false;
    private Activity activity;
    /**
     * Last page requested. getComment increments it before building the request, so the value 0
     * makes the first request ask for page 1.
     */
    int pageNumber;
    CommentPicDialog picDialog;
    private ImageButton commentCameraBtn;
    private TextView commentEmptyTextV;
    /**
     * Text drawn on the red strip behind a row that is swiped left.
     */
    private String leftSwipeLable = "Sil";
    //endregion

    //region static variables
    private final int PICK_IMAGE = 1;      //for gallery
    private final int CAPTURE_IMAGE = 2;   //for camera
    /**
     * Selects an IMG_ name with a .jpg suffix in getOutputMediaFile; MEDIA_TYPE_VIDEO selects VID_
     * with .mp4, and any other value yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1; //for camera
    public static final int MEDIA_TYPE_VIDEO = 2; //for camera
    //endregion

    //region private member variables
    private String selectedImagePath = "",getImageUrl;//hold the image path
    /**
     * Where the camera app writes its photo. It is saved in onSaveInstanceState and restored in
     * onCreate, so the result can still be found if this instance was recreated meanwhile.
     */
    Uri cameraImageUri;//for camera
    /**
     * Absolute path of the file most recently made by setImageUri, returned by getImagePath.
     */
    private String imgPath;//hold the image path
    //endregion

    //region private functions

    private File convertImageToFile(Bitmap bitmap, String filename) {
        // Writes into the app's private files directory and appends ".jpg" to the given name, so
        // the senders' "comment_image.jpg" becomes "comment_image.jpg.jpg". The same name is used
        // every time, so each send overwrites the previous file. JPEG quality 100 keeps full
        // detail. On a write error it only logs and still returns the File, which may then be
        // missing or partial.
        Context wrapper = getApplicationContext();
        File file = new File(wrapper.getFilesDir(), filename + ".jpg");

        try {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            InputStream image_stream;
            try {
                image_stream = mContext.getContentResolver().openInputStream(sendUri);
                getBitmap = BitmapFactory.decodeStream(image_stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    /**
     * Finds where a new reply to actionID belongs: just after the replied-to comment's last reply.
     * Example: a comment at index 2 with replyCount 3 occupies rows 2 to 5, so the result is 2 + 3
     * + 1 = 6. It returns -1 when no row has that comment id.
     */
    private int getNewReplyIndex(String actionID) {
        int index = -1;
        int i=0;

        for (i=0;i<commentList.size();i++) {
            CommentUsersClass temp = commentList.get(i);

            if(actionID.equals(temp.commentID)) {
                index = i + temp.replyCount + 1;
                break;
            }
        }

        return index;
    }

    /**
     * Builds a file name in a subfolder of the public Pictures directory, creating the folder if
     * needed. It returns null when the folder cannot be created or the type is neither media
     * constant. The timestamp has one-second resolution, so two calls within the same second
     * produce the same name.
     */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Returns the row whose commentID matches, or null. temp is reset to null after every
     * non-matching row, so a loop that ends without a match does not return the last row.
     */
    private CommentUsersClass getTopComment(String replyMainCommentId) {
        CommentUsersClass temp = null;

        for(int i=0;i<commentList.size();i++) {
            temp = commentList.get(i);

            if(replyMainCommentId.equals(temp.commentID))
                break;

            temp = null;
        }

        return  temp;
    }

    /**
     * Walks up the topComment chain so that every ancestor counts the new row. A reply to a reply
     * therefore adds 1 to both its parent and its grandparent, which keeps getNewReplyIndex and
     * the swipe-delete span correct for each level.
     */
    private void increaseTopCommentsReplyCount(CommentUsersClass item) {
        CommentUsersClass topComment = item.topComment;

        while(topComment != null) {
            topComment.replyCount++;
            topComment = topComment.topComment;
        }
    }

    /**
     * Mirror of increaseTopCommentsReplyCount: it takes one row out of each ancestor's count,
     * walking up the chain until topComment is null.
     */
    private void notifyTopCommentsForDelete(CommentUsersClass item) {
        CommentUsersClass topComment = item.topComment;

        while(topComment != null) {
            topComment.replyCount--;
            topComment = topComment.topComment;
        }
    }

    /**
     * Sends the delete as a GET to comment/delete/ followed by the id. Callers change the list
     * themselves without waiting, and GetRemoveCommentCallback only logs the answer.
     */
    private void removeComment(String commentID) {
        Map<String, String> parameter = new HashMap<>();

        RequestManager.getInstance().MakeRequest("comment/delete/" + commentID, ReqType.GET, null, parameter, this, "GetRemoveCommentCallback", null);
    }

    /**
     * Hides the preview, clears the ImageView and clears the flag, so the next send goes out
     * without a photo.
     */
    private void removeExtraImage() {
        extraImageRelativeLayout.setVisibility(View.INVISIBLE);
        commentImageExtra.setImageResource(0);//clean old existing image
        hasExtraImage = false;
    }

    private void replyComment() {
        // Cleared first, so the following send is a top-level comment unless setReply runs again.
        reply = false;

        CommentUsersClass newComment = null;
        Map<String, Object> parameter = new HashMap<>();

        parameter.put("uye_id", user_id);
        parameter.put("id", postId);

        String comment = String.valueOf(commentEditText.getText());

        parameter.put("yorum", comment);
        parameter.put("reply_comment_id", comment_id);

        newComment = new CommentUsersClass();
        newComment.userID = user_id;
        newComment.userPhotoURL = Globals.selfUser.photoURL;
        newComment.userName = Globals.selfUser.userName;
        newComment.userType = Globals.selfUser.userType;
        newComment.comment = comment;
        newComment.isReplies = true;
        newComment.isSubmitting = true;
        // The replied-to comment becomes the parent. It is null when that comment is not in the
        // list, and increaseTopCommentsReplyCount then changes no count.
        newComment.topComment = getTopComment(comment_id);

        Random rand = new Random();
        // Id from 0 to 999 that the server echoes back as action_id, which is how updateTheList
        // finds this optimistic row. Two pending rows that draw the same number are both replaced
        // by the first answer.
        int randomID = rand.nextInt(1000);
        parameter.put("action_id", randomID);
        newComment.actionID = String.valueOf(randomID);

        if (hasExtraImage == true) {
            // The cast holds because setImageBitmap, used in onActivityResult, sets a
            // BitmapDrawable.
            Bitmap imageBitmap = ((BitmapDrawable) commentImageExtra.getDrawable()).getBitmap();
            parameter.put("comment_picture", convertImageToFile(imageBitmap, "comment_image.jpg"));
            newComment.imageToSubmit = imageBitmap;
        }

        int index = getNewReplyIndex(comment_id);

        // If the replied-to comment is not in the list, for example because it was filtered out or
        // is on a page not yet loaded, no optimistic row is shown, but the request below is still
        // sent.
        if(index >= 0) {
            commentList.add(index, newComment);
            adapter.notifyDataSetChanged();
            increaseTopCommentsReplyCount(newComment);
        }

        for (CommentUsersClass item : commentList) {
            Log.i("Comments", "isReply? " + item.isReplies);
        }

        // The callback is named by a string that must match the public method
        // GetReplyCommentCallback. The photo travels as the File stored under comment_picture.
        RequestManager.getInstance().MakeImageCommentRequest("comment/create", ReqType.POST, parameter, this, "GetReplyCommentCallback", null);

        // Keeps a copy of the text before the field is cleared on the next line.
        tempComment = String.valueOf(commentEditText.getText());
        commentEditText.setText("");
        removeExtraImage();

        // Hides the keyboard after the field has been emptied.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Top-level counterpart of replyComment: the new row is appended at the end of the list rather
     * than placed under a parent.
     */
    private void sendComment() {
        CommentUsersClass newComment;
        Map<String, Object> parameter = new HashMap<>();

        parameter.put("uye_id", user_id);
        parameter.put("id", postId);

        String comment = String.valueOf(commentEditText.getText());

        parameter.put("yorum", comment);

        newComment = new CommentUsersClass();
        newComment.userID = user_id;
        newComment.userPhotoURL = Globals.selfUser.photoURL;
        newComment.userName = Globals.selfUser.userName;
        newComment.userType = Globals.selfUser.userType;
        newComment.comment = comment;
        newComment.isSubmitting = true;

        Random rand = new Random();
        int randomID = rand.nextInt(1000);
        parameter.put("action_id", randomID);
        newComment.actionID = String.valueOf(randomID);

        if (hasExtraImage == true) {
            Bitmap imageBitmap = ((BitmapDrawable) commentImageExtra.getDrawable()).getBitmap();
            parameter.put("comment_picture", convertImageToFile(imageBitmap, "comment_image.jpg"));
            newComment.imageToSubmit = imageBitmap;
        }

        // The adapter is null before the first page has been shown or after a refresh. In that
        // case commentList is replaced by a fresh list holding only this row, and the next page
        // response appends to it.
        if(adapter == null) {
            commentList = new ArrayList();
            commentList.add(newComment);
            adapter = new CommentRecyclerAdapter(commentList, getBaseContext(), (CommentActivity) activity);
            commentRv.setAdapter(adapter);
        } else {
            commentList.add(newComment);
            adapter.notifyDataSetChanged();
        }

        // Answered by GetSendCommentCallback, which swaps the server's copy in for this row
        // through updateTheList.
        RequestManager.getInstance().MakeImageCommentRequest("comment/create", ReqType.POST, parameter, this, "GetSendCommentCallback", null);

        tempComment = String.valueOf(commentEditText.getText());
        commentEditText.setText("");
        removeExtraImage();

        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Replaces each row whose actionID matches with the server's version. It copies topComment
     * over first so the ancestor chain used by delete and filter survives the swap. Each match is
     * written through the adapter's feed and only that position is redrawn.
     */
    private void updateTheList(CommentUsersClass newComment) {
        for(int i=0;i<commentList.size();i++) {
            CommentUsersClass feedItem = commentList.get(i);

            if (newComment.actionID.equals(feedItem.actionID)) {
                newComment.topComment = feedItem.topComment;
                adapter.feed.set(i, newComment);//update item
                adapter.notifyItemChanged(i);//update adapter
            }
        }
    }
    //endregion

    //region lifecycle methods
    public void GetCommentCallback(String response) {
        // On a successful response it parses response.objects, adding each comment followed
        // directly by its replies, then filters, then either creates the adapter or reports the
        // appended range. On failure it only shows the empty-state text.
        Log.i("CommentActivity", response);

        if(Globals.responseSuccessSituation(response)) {
            try {
                if(commentList == null) {
                    commentList = new ArrayList();
                }

                int oldSize = commentList.size();
                JSONObject mainjsonObject = new JSONObject(response);
                JSONArray jsonArray;
                jsonArray = mainjsonObject.getJSONObject("response").getJSONArray("objects");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    CommentUsersClass newComment = new CommentUsersClass();

                    newComment.commentID = jo.getString("yorum_id");
                    newComment.commentDate = jo.getString("eklenme_tarihi");
                    newComment.comment = jo.getString("yorum");
                    newComment.userName = jo.getString("username");
                    newComment.userID = jo.getString("id");
                    newComment.state = jo.getString("durum");
                    newComment.userType = jo.getString("user_type");
                    // Fills the size placeholder in the avatar URL with 250x250 and removes the
                    // sized path segment from the comment image URL.
                    newComment.userPhotoURL = jo.getString("foto").replace("__W__x__H__", "250x250");
                    newComment.commentImageURL = jo.getString("yorum_resim").replace("foto/__W__x__H__/", "");
                    newComment.postID = postId;

                    commentList.add( newComment);

                    try {
                        // A missing replies key throws JSONException, which is caught just below:
                        // the comment itself is kept, and any replies added before the error keep
                        // their count.
                        JSONArray replies = jo.getJSONArray("replies");

                        if (replies.length() != 0) {
                            for (int j = 0; j < replies.length(); j++)
                            {
                                JSONObject replyObject = replies.getJSONObject(j);
                                CommentUsersClass replyComment = new CommentUsersClass();
                                replyComment.commentID = replyObject.getString("yorum_id");
                                replyComment.commentDate = replyObject.getString("eklenme_tarihi");
                                replyComment.comment = replyObject.getString("yorum");
                                replyComment.userName = replyObject.getString("username");
                                replyComment.userID = replyObject.getString("id");
                                replyComment.state = replyObject.getString("durum");
                                replyComment.userType = replyObject.getString("user_type");
                                replyComment.userPhotoURL = replyObject.getString("foto").replace("__W__x__H__", "250x250");
                                replyComment.commentImageURL = replyObject.getString("yorum_resim").replace("foto/__W__x__H__/", "");
                                replyComment.repliesMainCommentID = replyObject.getString("ust_id");
                                replyComment.isReplies = true;
                                // Links the reply to its parent so that filtering and deleting can
                                // adjust the parent's replyCount.
                                replyComment.topComment = newComment;
                                replyComment.postID = postId;
                                commentList.add( replyComment);
                                // Counts one row per reply, matching the rows just appended after
                                // the parent.
                                newComment.replyCount++;
                            }
                        }

                    }
                    catch (Exception err) {
                        Log.e(tag,"No Replies attach");
                    }

                }

                // Stops the pull-to-refresh spinner once the page has been parsed.
                commentSwipeRefresh.setRefreshing(false);

                // Filtering runs before the adapter is told anything, so rows it removes are never
                // shown.
                filterTheList();

                // The adapter is created only once, and later pages are appended to the same
                // commentList. A refresh empties the list and drops the adapter so the next
                // response builds it again.
                if(adapter == null) {
                    adapter = new CommentRecyclerAdapter(commentList, getBaseContext(), (CommentActivity) activity);
                    commentRv.setAdapter(adapter);
                } else
                    adapter.notifyItemRangeInserted(oldSize, commentList.size() - oldSize);
            }
            catch (JSONException err) {
                Log.e(tag, err.toString());
            }
        } else {
            // The spinner is not stopped in this branch.
            commentEmptyTextV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs; the row has already been removed locally in onSwiped.
     */
    public void GetRemoveCommentCallback(String response) {
        Log.i("DELETE COMMENT", response);
    }

    /**
     * Builds the server's copy of a reply and hands it to updateTheList. Any JSON error is
     * swallowed, so the optimistic row then stays marked as submitting.
     */
    public void GetReplyCommentCallback(String response) {
        Log.i("CommentActivity", response);

        try {
            JSONObject jo = new JSONObject(response);
            jo = jo.getJSONObject("response");
            CommentUsersClass newComment = new CommentUsersClass();
            newComment.commentID = jo.getString("yorum_id");
            newComment.commentDate = jo.getString("eklenme_tarihi");
            newComment.comment = jo.getString("yorum");
            newComment.userName = jo.getString("username");
            newComment.userID = jo.getString("id");
            newComment.state = jo.getString("durum");
            newComment.userType = jo.getString("user_type");
            newComment.userPhotoURL = jo.getString("foto").replace("__W__x__H__", "250x250");
            newComment.commentImageURL = jo.getString("yorum_resim").replace("foto/__W__x__H__/", "");
            newComment.actionID = jo.getString("action_id");
            newComment.isReplies = true;

            updateTheList(newComment);
        }
        catch (JSONException err) {
        }
    }

    public void GetSendCommentCallback(String response) {
        // Covers an answer that arrives while no adapter is attached, such as right after a
        // refresh, so that updateTheList has an adapter to write through.
        if(adapter == null) {
            adapter = new CommentRecyclerAdapter(commentList, getBaseContext(), (CommentActivity) activity);
            commentRv.setAdapter(adapter);
        }

        try {
            JSONObject jo = new JSONObject(response);
            jo = jo.getJSONObject("response");
            CommentUsersClass newComment = new CommentUsersClass();
            newComment.commentID = jo.getString("yorum_id");
            newComment.commentDate = jo.getString("eklenme_tarihi");
            newComment.comment = jo.getString("yorum");
            newComment.userName = jo.getString("username");
            newComment.userID = jo.getString("id");
            newComment.state = jo.getString("durum");
            newComment.userType = jo.getString("user_type");
            newComment.userPhotoURL = jo.getString("foto").replace("__W__x__H__", "250x250");
            newComment.commentImageURL = jo.getString("yorum_resim").replace("foto/__W__x__H__/", "");
            // action_id must come back unchanged for updateTheList to find the optimistic row.
            newComment.actionID = jo.getString("action_id");

            JSONArray jsonArray = jo.getJSONArray("replies");

            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    jo = jsonArray.getJSONObject(i);
                    CommentUsersClass replyComment = new CommentUsersClass();
                    replyComment.commentID = jo.getString("yorum_id");
                    replyComment.commentDate = jo.getString("eklenme_tarihi");
                    replyComment.comment = jo.getString("yorum");
                    replyComment.userName = jo.getString("username");
                    replyComment.userID = jo.getString("id");
                    replyComment.state = jo.getString("durum");
                    replyComment.userType = jo.getString("user_type");
                    replyComment.userPhotoURL = jo.getString("foto").replace("__W__x__H__", "250x250");
                    replyComment.commentImageURL = jo.getString("yorum_resim").replace("foto/__W__x__H__/", "");
                    replyComment.repliesMainCommentID = jo.getString("ust_id");
                    replyComment.isReplies = true;
                }
            }

            updateTheList(newComment);
        }
        catch (JSONException err) {

        }

        // The analytics event is sent only on success. postId must be a decimal integer string, or
        // Integer.parseInt throws NumberFormatException.
        if(Globals.responseSuccessSituation(response)) {
            Globals.sendEvent("Post", "Write Comment", "PostId", Integer.parseInt(postId));
        }
    }

    /**
     * Launches the camera with request code 90, which onActivityResult handles. Without camera
     * permission it asks for it with code 101, showing an explanation dialog first when Android
     * says one is due.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void cameraRequest() {
        Log.d(tag, "cameraRequest: Camera Request");
        picDialog.dismiss();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = CameraUtils.getOutputMediaFileUri(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            } else {
                File file = new File(cameraImageUri.getPath());
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
            // Lets the camera app access the Uri it was given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 90);
        }
        else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
            (new AlertDialog.Builder(this))
                    .setTitle("İzin")
                    .setMessage("Kameraya ulaşabilmeniz için izniniz gerekmektedir.")
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping the dialog's button makes the same permission request as the
                            // last branch.
                            requestPermissions(new String[] { Manifest.permission.CAMERA }, 101);
                        }
                    })
                    .create()
                    .show();
        }
        else {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, 101);
        }

    }

    /**
     * Keeps comments whose state is "1" and every comment by the signed-in user. All others are
     * collected first and removed afterwards, since removing inside the index loop would skip the
     * row after each removal. Each one collected no longer counts in its ancestors' replyCount.
     */
    public void filterTheList(){
        ArrayList<CommentUsersClass> tempList = new ArrayList<>();
        if(commentList != null) {
            for (int i = 0; i < commentList.size(); i++)
            {
                CommentUsersClass tempItem = commentList.get(i);
                if(tempItem.state.equals("1") || Globals.selfUser.userID.equals(tempItem.userID))
                {

                }
                else {
                    tempList.add(commentList.get(i));
                    notifyTopCommentsForDelete(tempItem);
                    Log.i("Deleted item info =", "State = " + tempItem.state);
                    Log.i("Selfitemid", "self user id =" + Globals.selfUser.userID + "item user id = " + tempItem.userID);
                }
            }
            commentList.removeAll(tempList);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void galleryRequest() {
        Log.d(tag, "galleryRequest: Gallery Request");
        picDialog.dismiss();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 91);
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            (new AlertDialog.Builder(this))
                    .setTitle("İzin")
                    .setMessage("Galeri fotoğraflarınıza erişebilmemiz için izniniz gerekmektedir.")
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 100);
                        }
                    })
                    .create()
                    .show();
        } else {
            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 100);
        }
    }


    /**
     * Asks for the next page. Results arrive in GetCommentCallback, which appends them to
     * commentList.
     */
    public void getComment() {
        Map<String, String> parameter = new HashMap<>();

        pageNumber++;

        parameter.put("id", postId);
        parameter.put("page", pageNumber + "");

        RequestManager.getInstance().MakeRequest("comment/list", ReqType.GET, parameter, null, this, "GetCommentCallback",  null);
    }

    public String getImagePath() {
        return  imgPath;
    }

    public String getLeftSwipeLable(){
        return leftSwipeLable;
    }

    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent intent) {
        super.onActivityResult(requestcode, resultCode, intent);

        // Anything other than RESULT_OK, such as a cancelled camera, leaves the preview and the
        // flag untouched.
        if (resultCode==RESULT_OK){
            switch (requestcode) {
                case 90:
                    // The preview container is shown before the image has loaded.
                    extraImageRelativeLayout.setVisibility(View.VISIBLE);

                    // Marshmallow ve üzeri sürümlerde görsel yolu ImagePath_Marshmallow ile alınır
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        getImageUrl = ImagePath_Marshmallow.getPath(this, cameraImageUri);
                    } else {
                        // On older versions the path is read straight from the file Uri.
                        getImageUrl = cameraImageUri.getPath();
                    }

                    // Glide loads asynchronously, so the preview appears and hasExtraImage is set
                    // only in onResourceReady. A comment sent before that goes without the photo.
                    Glide
                            .with(this)
                            .asBitmap()
                            .load(getImageUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    extraImageRelativeLayout.setVisibility(View.VISIBLE);
                                    commentImageExtra.setImageBitmap(resource);
                                    commentImageExtra.buildDrawingCache();
                                    extraImageBitmap = commentImageExtra.getDrawingCache();
                                    hasExtraImage = true;
                                }
                            });
                    break;
                // The gallery Uri is decoded synchronously and the flag is set at once, so a send
                // made right away already carries the photo. Glide then replaces the image with
                // its own decoded bitmap.
                case 91:
                    Uri imageUri = intent.getData();
                    extraImageRelativeLayout.setVisibility(View.VISIBLE);
                    // Galeriden seçilen görselin Uri değeri döner.
                    // Yapılması gereken tek şey seçilen görseli bitmap dönüşümü yapmaktır.
                    // decodeUriToBitmap() metodu resmi bitmap'e dönüştürüp döner.
                    commentImageExtra.setImageBitmap(decodeUriToBitmap(getBaseContext(), imageUri));
                    hasExtraImage = true;

                    ///////LAZY LOADING///////
                    Glide.with(this).asBitmap().load(imageUri).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            extraImageRelativeLayout.setVisibility(View.VISIBLE);
                            commentImageExtra.setImageBitmap(resource);
                            commentImageExtra.buildDrawingCache();
                            extraImageBitmap = commentImageExtra.getDrawingCache();
                        }
                    });
                    break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlast this instance; its photo is read back from this Uri.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Restores the camera target saved in onSaveInstanceState, so a photo taken while this
        // instance was recreated is still found.
        if (savedInstanceState != null)
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");

        commentImageExtra = findViewById(R.id.commentImageExtra);
        extraImageRelativeLayout = findViewById(R.id.extraImageRelativeLayout);
        // Starts at 0 so the getComment call below requests page 1.
        pageNumber = 0;

        backBtn = findViewById(R.id.commet_back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });

        sendCommentBtn = findViewById(R.id.sendCommentBtn);
        // The button starts dimmed, since the field starts empty; the TextWatcher below switches
        // between alpha 100 and 255.
        sendCommentBtn.getBackground().setAlpha(100);
        sendCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored. For a reply the prefilled "@name " already counts, so it
                // can be sent without any further typing.
                if (commentEditText.length()>0){
                    if(reply == false)
                        sendComment();
                    else
                        replyComment();
                }
            }
        });

        commentEditText = findViewById(R.id.commnetEditText);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commentEditText.length()== 0){
                    sendCommentBtn.getBackground().setAlpha(100);
                }else{
                    sendCommentBtn.getBackground().setAlpha(255);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentEmptyTextV = findViewById(R.id.commentEmptytextView);
        commentEmptyTextV.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.medium));
        commentEmptyTextV.setVisibility(View.INVISIBLE);

        activity = this;
        commentRv = findViewById(R.id.commentRV);

        // The extras must be present and carry one of three keys, checked in order: pn_reply_info,
        // then reply_info, then post_id|user_id.
        Bundle extras =  getIntent().getExtras();

        String pnData = extras.getString("pn_reply_info");

        if (pnData != null) {
            StringTokenizer tokenizer = new StringTokenizer(pnData, "|");

            // Example: a value of "x|42" gives postId 42; the user id comes from the signed-in
            // user.
            tokenizer.nextToken();//first token not used
            postId = tokenizer.nextToken();
            user_id = Globals.selfUser.userID;
        } else {
            String replyData = extras.getString("reply_info");

            if (replyData != null) {
                StringTokenizer tokenizer = new StringTokenizer(replyData, "|");

                // Expects "commentId|userName|postId". Example: "7|name|42" calls
                // setReply("7|name") and sets postId to 42. This must run after commentEditText is
                // looked up, because setReply writes into it.
                String commentInfo = tokenizer.nextToken() + "|" + tokenizer.nextToken();
                postId = tokenizer.nextToken();
                user_id = Globals.selfUser.userID;
                setReply(commentInfo);
            } else {
                // The key is literally "post_id|user_id", and its value is "postId|userId".
                String data = extras.getString("post_id|user_id");
                StringTokenizer tokenizer = new StringTokenizer(data, "|");

                postId = tokenizer.nextToken();
                user_id = tokenizer.nextToken();
            }
        }

        // The layout manager is set before the first request, so the adapter created in
        // GetCommentCallback has one to lay out its rows.
        setUpRecyclerView();
        getComment();

        // Allows only left swipes and no drag; getMovementFlags narrows that to the user's own
        // rows.
        ItemTouchHelper.SimpleCallback mCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            Drawable swipeBackground, swipeIcon;
            boolean swipeInitialized;

            private void init() {
                swipeBackground = new ColorDrawable(Color.RED);
                swipeIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.avataricon_3x);
                swipeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                swipeInitialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Toast.makeText(getBaseContext(), "on Move", Toast.LENGTH_SHORT).show();
                // Returning false means no row is ever moved.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                int swipeFlags = 0;

                // Only rows written by the signed-in user get the left-swipe flag; all other rows
                // return 0 and cannot be swiped.
                if(commentList.get(position).userID.equals(Globals.selfUser.userID))
                    swipeFlags = ItemTouchHelper.LEFT;

                return makeMovementFlags(0, swipeFlags);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();

                Log.i("Position", "onSwiped: " + position);

                // Guards against a position that no longer exists in the list.
                if(commentList.size() > position) {
                    CommentUsersClass mainComment  = commentList.get(position);

                    notifyTopCommentsForDelete(mainComment);

                    ArrayList<CommentUsersClass> deleteList = new ArrayList<>();

                    deleteList.add(mainComment);

                    // Replies sit directly after their parent, so the replyCount rows that follow
                    // are removed along with it. Example: position 4 with replyCount 2 removes
                    // rows 4, 5 and 6.
                    for(int i=0;i<mainComment.replyCount;i++)
                        deleteList.add(commentList.get(position + i + 1));

                    // The delete request is sent before the list changes, while the position still
                    // points at the swiped row.
                    removeComment(commentList.get(position).commentID);
                    commentList.removeAll(deleteList);

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Draws only during a swipe. dX is negative while the row moves left, so the red
                // strip runs from the right edge over the uncovered width.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    Paint p = new Paint();
                    TextPaint tPaint = new TextPaint();

                    tPaint.setTextSize(50);
                    tPaint.setColor(getResources().getColor(R.color.white));

                    Rect bounds = new Rect();
                    int jump = 0;

                    if (dX < 0)//left swipe
                    {
                        p.setColor(getResources().getColor(R.color.lowRed));
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);
                        String label = "   " + getLeftSwipeLable();
                        tPaint.getTextBounds(label,0,label.length(),bounds);
                        // Centres the label vertically. Example: a row 200 pixels tall with text
                        // bounds 36 tall gives jump 82, so the text is drawn 82 pixels above the
                        // row's bottom.
                        jump = (itemView.getHeight() - bounds.height()) >> 1;
                        c.drawText(label,0,label.length(),itemView.getRight() + dX, itemView.getBottom() - jump,tPaint);
                    }
                }

                // The base class still has to move the row itself; the code above only paints
                // behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(mCallback);
        helper.attachToRecyclerView(commentRv);

        removeImageView = findViewById(R.id.removeImageView);
        removeImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                removeExtraImage();
            }
        });

        picDialog =  new CommentPicDialog(this);
        picDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        picDialog.setListener(this);
        commentCameraBtn = findViewById(R.id.commentCameraBtn);
        commentCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.show();
            }
        });


        commentSwipeRefresh = findViewById(R.id.commentSwiper);
        commentSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page goes back to 0, the list is emptied and the adapter dropped from the
                // view, so getComment asks for page 1 and GetCommentCallback rebuilds everything.
                pageNumber = 0;
                adapter = null;
                commentList = new ArrayList<>();
                commentRv.setAdapter(null);
                getComment();
            }
        });

        // Needs postId to parse as an integer, just like the event in GetSendCommentCallback.
        Globals.sendEvent("Post", "Read Comment", "PostId", Integer.parseInt(postId));
    }
    //endregion

    //region public functions

    public void setEmptyTextView(boolean result){//set TextView visibility
        // true shows the empty-state text; false uses GONE, which also frees its layout space,
        // unlike the INVISIBLE set in onCreate.
        if(result == true){
            commentEmptyTextV.setVisibility(View.VISIBLE);

        }else{
            commentEmptyTextV.setVisibility(View.GONE);
        }
    }



    /**
     * Names the file in DCIM after the current time in milliseconds and keeps its absolute path
     * for getImagePath.
     */
    public Uri setImageUri() {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        Uri imgUri = Uri.fromFile(file);
        this.imgPath = file.getAbsolutePath();
        return imgUri;
    }

    public void setReply(String info) {
        reply = true;

        StringTokenizer tokenizer = new StringTokenizer(info, "|");

        comment_id = tokenizer.nextToken();

        String userName = tokenizer.nextToken();

        commentEditText.setText("@" + userName + " ");
        commentEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Puts the cursor after the prefilled mention.
        commentEditText.setSelection(commentEditText.getText().length());
    }

    /**
     * Vertical, top-to-bottom list.
     */
    public void setUpRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRv.setLayoutManager(layoutManager);
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Hands the bitmap over through Globals.previewImage instead of intent extras. A drawable that
     * is not a BitmapDrawable throws ClassCastException, which is caught and logged, and then no
     * activity is started.
     */
    public void startIntent(Drawable image) {
        Log.d("startIntent", " Intent başlatıldı");

        try {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            Globals.previewImage = ((BitmapDrawable) image).getBitmap();

            startIntent(intent);
        }
        catch (Exception err) {
            Log.e("HATA","startIntent: " + err.getMessage());
        }
    }


//endregion
}
