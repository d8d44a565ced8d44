/*
 * Lets the user edit a post's description. onCreate reads a PostEditModel from the "post" intent
 * extra, sizes and loads the user and post images, fills the description field and opens the
 * keyboard. Tapping the edit button copies the text into the model and calls editRequest, which
 * shows a loading dialog and posts the id and description. editRequestCallback dismisses the
 * dialog. On success it notifies MyPostUpdateObserver with the returned values and closes the
 * screen.
 */
package com.galnonia.isitok.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PostEditModel;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.Helpers.LoadingDialog;
import com.galnonia.isitok.Helpers.MyPostUpdateObserver;
import com.galnonia.isitok.RequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUpdateActivity extends BaseAppCombatActivity {
    ImageView userImageView;
    ImageView postImageView;
    EditText descriptionEditText;
    Button editButton;
    ImageView backButton;
    /**
     * Same object as the local post in onCreate, which the edit button listener changes in place.
     */
    PostEditModel postEditModel;
    LoadingDialog loadingDialog;

    /**
     * The dialog is kept in loadingDialog so the callback can dismiss it. Each tap dismisses the
     * previous dialog, creates a new one and replaces the reference.
     */
    public void editRequest(final PostEditModel postEditModel){
        if (loadingDialog != null)
            loadingDialog.dismiss();
        LoadingDialog dlog = new LoadingDialog(this);
        dlog.setText("Değişiklik yapılıyor...");
        dlog.show();
        this.loadingDialog = dlog;
        HashMap<String, String> requestParams = new HashMap<>();
        String s = postEditModel.postID;
        Log.i("postID", s);
        requestParams.put("id", s);
        requestParams.put("aciklama", postEditModel.postDescription);
        RequestManager.getInstance().MakeRequest("post/update", ReqType.POST,null,requestParams,this,"editRequestCallback",this);
    }
    /**
     * The name is passed as a string in editRequest. The dialog is dismissed on any reply, and the
     * screen closed only when the response reports success.
     */
    public void editRequestCallback(String result){
        Log.i("postcallback", result);
        // loadingDialog is set in editRequest before the request goes out, so it is already set
        // when the reply arrives.
        loadingDialog.dismiss();
        // handle result
        if(Globals.responseSuccessSituation(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject=jsonObject.getJSONObject("response");

                String id = jsonObject.getString("id");
                String description = jsonObject.getString("aciklama");

                // Passes the id and description from the server reply, not from the local model,
                // so observers get the values the reply reports.
                MyPostUpdateObserver.getInstance().invokePostUpdate(id, description);

                Log.i("Edit Request", "id ="+id+"aciklama ="+description);
            } catch (JSONException e) {
            }
            // Runs whenever the reply reports success, including when parsing the reply threw.
            onBackPressed();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_update);
        // The "post" extra must be present, because postID is read on the next line.
        final PostEditModel post = (PostEditModel) getIntent().getSerializableExtra("post");
        postEditModel = post;
        Log.i("Item post id:", postEditModel.postID);

        userImageView =(ImageView) findViewById(R.id.userImage);
        // The avatar is a square one tenth of the screen width, for example 108x108 px on a 1080
        // px wide screen.
        setDimensions(userImageView, Globals.ScreenWidth / 10, Globals.ScreenWidth / 10);

        postImageView =(ImageView) findViewById(R.id.imageView);
        // The post image is a square as wide as the screen.
        setDimensions(postImageView, Globals.ScreenWidth , Globals.ScreenWidth );



        // Must run before setUpScreenInfo and the listeners below, because it is where
        // descriptionEditText, editButton and backButton are looked up.
        setTypefaces();
        setUpScreenInfo(post);
        // Focusing first and then calling showSoftInput with SHOW_IMPLICIT asks for the keyboard
        // on the description field.
        descriptionEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(descriptionEditText, InputMethodManager.SHOW_IMPLICIT);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so the latest text is the one sent.
                post.postDescription = descriptionEditText.getText().toString();
                editRequest(post);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    /**
     * Changes the view's current layout params in place, so the view must already have params from
     * its layout.
     */
    public void setDimensions(View view, int width, int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height= height;
        view.setLayoutParams(params);
    }

    public void setTypefaces(){
        descriptionEditText = (EditText) findViewById(R.id.description_edit);
        descriptionEditText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
        editButton = (Button) findViewById(R.id.edit_button);
        editButton.setTypeface(Globals.getfont(this, Globals.fontType.medium));
        backButton = (ImageView) findViewById(R.id.back_Btn);
    }

    /**
     * Each image is loaded only when its URL is non-null, and the description is filled in only
     * when it is non-null.
     */
    public void setUpScreenInfo(PostEditModel post){
        // MARK: Set post information

        if (post.userPhotoUrl != null) {
            RequestOptions requestOptions = new RequestOptions();
            int width = Globals.ScreenWidth / 10;
            int height = width;
            requestOptions.override(width, height);
            requestOptions.placeholder(R.drawable.placeholder);
            // Fills the URL's size placeholder with the same size Glide is told to override to.
            // For example, a width of 108 turns "__W__x__H__" into "108x108".
            String newUserImageUrl = post.userPhotoUrl.replace("__W__x__H__", width + "x" + height);
            try {
                // Glide.with throws IllegalArgumentException for a destroyed activity; such a load
                // is skipped.
                Glide.with(this).load(newUserImageUrl).apply(requestOptions).into(userImageView);
            } catch (IllegalArgumentException e) {
            }
        }
        if (post.postImageURL != null) {
            RequestOptions requestOptions = new RequestOptions();
            int w2 = Globals.ScreenWidth;
            int h2 = Globals.ScreenWidth;
            requestOptions.override(w2, h2);
            requestOptions.placeholder(R.drawable.placeholder);
            // On a 1080 px wide screen the placeholder becomes "1080x1080".
            String newPostImageUrl = post.postImageURL.replace("__W__x__H__", w2 + "x" + h2);
            try {
                Glide.with(this).load(newPostImageUrl).apply(requestOptions).into(postImageView);
            } catch (IllegalArgumentException e) {
            }
        }
        if (post.postDescription != null) {
            descriptionEditText.setText(post.postDescription);
        }

    }
}
