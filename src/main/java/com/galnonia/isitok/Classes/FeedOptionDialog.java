/*
 * Shows the option menu for a feed post owned by another user, letting the viewer block its
 * author, report the post, share it, switch this author's notifications off or on, or cancel. The
 * caller sets userID, postID, item and homeRecyclerAdapter before the dialog is shown, because
 * onCreate and the callbacks read them. Each server action posts a parameter map through
 * RequestManager.MakeRequest, with this dialog as the target and one of its method names as a
 * string. That method later receives the raw response text, checks success through
 * Globals.responseSuccessSituation and dismisses the dialog.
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
import com.galnonia.isitok.Helpers.UserBlockManager;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class FeedOptionDialog extends Dialog {
    public final String TAG = "FeedOptionDialog";
    public String userID;
    public String postID;
    /**
     * Chooses which analytics event a successful block sends: true logs the post id, and false
     * logs the member id.
     */
    public Boolean comefromFeedDetail = false;
    public HomeFeedItem item;
    public HomeRecyclerAdapter homeRecyclerAdapter;
    View.OnTouchListener touchHighlightListener;

    public FeedOptionDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Runs when the user/block request returns. The dialog is dismissed before the result is
     * checked, so it closes on failure too. On success the user id is added to UserBlockManager
     * and passed to homeRecyclerAdapter.delete with an empty post id.
     */
    public void GetBlockUserCallback(String response){
        Log.i(TAG,response);
        dismiss();
        if(Globals.responseSuccessSituation(response)){
            if(comefromFeedDetail){
                // Integer.parseInt needs postID here, or userID in the other branch, to be a
                // decimal string; text such as "p12" throws NumberFormatException.
                Globals.sendEvent("Post","Member Ban / Post","PostId",Integer.parseInt(this.postID));
            }else{
                Globals.sendEvent("Post","Member Ban","MemberId",Integer.parseInt(this.userID));
            }

            UserBlockManager.getInstance().addBlockedUser(userID);
            homeRecyclerAdapter.delete(userID,"");
        }
    }

    /**
     * Runs when post/report returns. The event is sent only on success, but the response text is
     * shown in a one-button dialog either way, after the options dialog has been dismissed.
     */
    public void GetReportUserCallback(String response){
        dismiss();
        if(Globals.responseSuccessSituation(response)){
            // Unlike the block event, this passes postID as the third argument and a constant 1 as
            // the last.
            Globals.sendEvent("Post","Complain",postID,1);
        }
        Globals.singleDialogBox(response, "Tamam", getContext());

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_option_dialog);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Keeps the option list at least 60% of the screen width; a Globals.ScreenWidth of 1080
        // gives 648 after the cast.
        container.setMinimumWidth((int) (Globals.ScreenWidth * 0.6));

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

        Button blockUserButon = (Button) findViewById(R.id.blockUserButton);
        blockUserButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "blockUser");
                blockUser();
            }
        });

        Button reportUserBtn = (Button) findViewById(R.id.reportUserBtn);
        reportUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "reportUser");
                reportUser();
            }
        });

        Button shareBtn = (Button) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Share..");
                Globals.shareTextUrl(postID, getContext());
            }
        });

        // The notification toggle is made visible only when Globals.checkIsFollow reports that the
        // viewer follows this author; otherwise it is left as the layout declares it.
        if(Globals.checkIsFollow(userID)){
            Button closeNotificationForThisPost =  (Button) findViewById(R.id.closeNotificationBtn);
            closeNotificationForThisPost.setVisibility(View.VISIBLE);
            closeNotificationForThisPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button both closes and reopens notifications, and
                    // item.isNotificationClose decides which request is sent.
                    if(item.isNotificationClose){
                        openForNotification();
                    }else{
                        closeForNotification();
                    }
                }
            });
            // The label is set only here. Each callback dismisses the dialog, so the next opening
            // reads the updated flag again.
            if(item.isNotificationClose){
                closeNotificationForThisPost.setText("Bildirim Al");
            }else{
                closeNotificationForThisPost.setText("Bildirim Alma");
            }

        }

        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dismiss(); }
        });

    }

    // Close Or Open For Notification

    public void closeForNotification(){
        // Posts the author's id to notifications/block; commentBlockCallBack handles the reply.
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userID);
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("notifications/block", ReqType.POST, null, params, this, "commentBlockCallBack", null);

    }

    /**
     * Marks the item's notifications closed only on success, then shows the reply and dismisses
     * whatever the outcome.
     */
    public void commentBlockCallBack(String response){
        if(Globals.responseSuccessSituation(response)){
            item.isNotificationClose = true;
        }
        Globals.singleDialogBox(response, "Tamam", getContext());
        dismiss();
    }
    public void openForNotification(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userID);
        RequestManager rm = RequestManager.getInstance();
        rm.MakeRequest("notifications/unblock", ReqType.POST, null, params, this, "unCommentBlockCallBack", null);
    }

    /**
     * Counterpart of commentBlockCallBack for notifications/unblock: the flag returns to false
     * only on success.
     */
    public void unCommentBlockCallBack(String response){
        if(Globals.responseSuccessSituation(response)){
            item.isNotificationClose = false;
        }
        Globals.singleDialogBox(response, "Tamam", getContext());
        dismiss();
    }







    /**
     * Sends userID to user/block. The reply goes to GetBlockUserCallback, so the name string here
     * and that method name are kept in step.
     */
    public void blockUser() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userID);
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.MakeRequest("user/block", ReqType.POST, null, params, this, "GetBlockUserCallback", null);
    }

    /**
     * Sends postID, not a user id, to post/report; GetReportUserCallback receives the reply.
     */
    public void reportUser() {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postID);
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.MakeRequest("post/report", ReqType.POST, null, params, this, "GetReportUserCallback", null);
    }


}
