/*
 * Shows the option menu for a post that belongs to the viewer: edit, share, close or open
 * comments, delete, or cancel. The caller sets postID and item before showing the dialog, plus
 * listener for editing; homeRecyclerAdapter and myPostUpdateListener are optional and skipped when
 * null. Comment and delete actions post through RequestManager.MakeRequest, with this dialog as
 * the target and a callback method named as a string that receives the raw reply. On success both
 * comment callbacks flip item.isCommentClose and notify myPostUpdateListener, then show the server
 * message and dismiss. A delete spreads the removal to the adapter, the listener,
 * DeletedPostsCacheManager and ProfileFetchInfoObserver.
 */
package com.galnonia.isitok.Classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.HomeRecyclerAdapter;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.DeletedPostsCacheManager;
import com.galnonia.isitok.Helpers.MyPostUpdateListener;
import com.galnonia.isitok.Helpers.PostEditDirectionListener;
import com.galnonia.isitok.Helpers.ProfileFetchInfoObserver;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedOwnOptionDialog extends Dialog {
    public final String TAG = "FeedOptionDialog";
    public String userID;
    public String postID;
    public HomeFeedItem item;
    public HomeRecyclerAdapter homeRecyclerAdapter;
    View.OnTouchListener touchHighlightListener;
    public PostEditDirectionListener listener;
    public MyPostUpdateListener myPostUpdateListener;

    public FeedOwnOptionDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Editing happens outside this dialog: the listener receives the whole item, and the dialog is
     * not dismissed here.
     */
    public void EditPost(){
        listener.startPostEditIntentWithPost(item);
    }


    /**
     * Only a successful reply dismisses the dialog, so after a failed delete it stays on screen
     * with no message. On success the post is dropped from the adapter by post id with an empty
     * user id, and the owner is told through postDeletedUpdate. The id is then cached as deleted,
     * and the profile is asked to fetch again.
     */
    public void GetRemovePostCallback(String response){
        Log.i(TAG,response);
        if(Globals.responseSuccessSituation(response)){
            dismiss();
            if(homeRecyclerAdapter != null){
                homeRecyclerAdapter.delete("",postID);
            }
            if(myPostUpdateListener != null){
                myPostUpdateListener.postDeletedUpdate();
            }
            DeletedPostsCacheManager.getInstance().addDeletedPost(postID);

            ProfileFetchInfoObserver.getInstance().invokeFetching();

        }
    }

    public void GetCloseForCommentCallback(String response){
        dismiss();
        Globals.singleDialogBox(response, "Tamam", getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_own_option_dialog);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        container.setMinimumWidth((int) (Globals.ScreenWidth * 0.6));

        // Label trace: false gives "Yoruma Aç" and a click sends comment/open; true gives "Yoruma
        // Kapat" and a click sends comment/close.
        if(!item.isCommentClose){
            Button closeButton = (Button) findViewById(R.id.closeForCommentBtn);
            closeButton.setText("Yoruma Aç");
        }
        else{
            Button closeButton = (Button) findViewById(R.id.closeForCommentBtn);
            closeButton.setText("Yoruma Kapat");

        }


        touchHighlightListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.LTGRAY);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        };

         Button editButton = (Button) findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"EditBtn");
                EditPost();
            }
        });

        Button shareBtn = (Button) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Share..");
                Globals.shareTextUrl(postID,getContext());
            }
        });

        Button closeForComment = (Button) findViewById(R.id.closeForCommentBtn);
        closeForComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"closeForCommentUser");

                    // Makes the same decision as the label above, so the label names the request
                    // that a click sends.
                    if(!item.isCommentClose){
                        openForComment();
                    }
                    else{
                        closeForComment();
                    }

            }
        });

        Button deleteButon = (Button) findViewById(R.id.deleteBtn);
        deleteButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Delete..");
                removePostUser();
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); }
        });



    }

    /**
     * Posts postID to comment/close; commentBlockCallBack handles the reply.
     */
    public void closeForComment(){
        Map<String,String> params = new HashMap<>();
        params.put("post_id",postID);
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("comment/close", ReqType.POST, null, params, this, "commentBlockCallBack", null);
    }
    /**
     * After a successful close the flag becomes false, the value that makes the next opening offer
     * comment/open. The reply is read as JSON: for {"response":{"message":"Done"}} a popup shows
     * Done. A missing message key, or text that is not such JSON, shows the raw reply in a
     * one-button dialog instead. Dismissal comes last.
     */
    public void commentBlockCallBack(String response){
        if(Globals.responseSuccessSituation(response)){
            item.isCommentClose = false;
            if(myPostUpdateListener != null){
                myPostUpdateListener.blockCommentSuccess();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
            if(jsonObject.has("message")){
                Globals.popUpDialogBox(jsonObject.getString("message"), "Tamam", getContext());
            }else {
                Globals.singleDialogBox(response, "Tamam", getContext());

            }
        } catch (JSONException e) {
            Globals.singleDialogBox(response, "Tamam", getContext());
        }
        dismiss();
    }
    /**
     * Posts postID to comment/open; the reply goes to unCommentBlockCallBack.
     */
    public void openForComment(){
        Map<String,String> params = new HashMap<>();
        params.put("post_id",postID);
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("comment/open", ReqType.POST, null, params, this, "unCommentBlockCallBack", null);
    }

    /**
     * Mirrors commentBlockCallBack: unblockCommentSuccess fires only when the reply reports
     * success.
     */
    public void unCommentBlockCallBack(String response){
        if(Globals.responseSuccessSituation(response)){
            // Success sets the flag to true, so the next opening labels the button for closing and
            // a click sends comment/close.
            item.isCommentClose = true;
            if(myPostUpdateListener != null){
                myPostUpdateListener.unblockCommentSuccess();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
            if(jsonObject.has("message")){
                Globals.popUpDialogBox(jsonObject.getString("message"), "Tamam", getContext());
            }else {
                Globals.singleDialogBox(response, "Tamam", getContext());

            }
        } catch (JSONException e) {
            Globals.singleDialogBox(response, "Tamam", getContext());
        }
        dismiss();
    }


    /**
     * Sends the post id under the key "id", unlike the "post_id" key used by the comment requests.
     */
    public void removePostUser(){
            Map<String, String> params = new HashMap<>();
            params.put("id", postID);
            RequestManager requestManager = RequestManager.getInstance();
            requestManager.MakeRequest("post/delete", ReqType.POST, null, params, this, "GetRemovePostCallback", null);
    }





}
