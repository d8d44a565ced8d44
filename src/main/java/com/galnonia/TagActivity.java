/*
 * Lists the posts for one hashtag in a three-column grid. onCreate reads the tag from the
 * launching intent, shows it as the header, prepares the grid and asks the server for page one.
 * The reply arrives in GetTagCallback, which builds HashTagClass rows and installs a
 * TagRecyclerAdapter. The layout manager is set first so the adapter can render as soon as it is
 * attached.
 */
package com.galnonia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.isitok.Adapters.TagRecyclerAdapter;
import com.galnonia.isitok.Classes.HashTagClass;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends AppCompatActivity {

    private TextView headerText;
    private ImageView backBtn;
    private String hashTag;
    private RecyclerView rvTag;
    public static final String tag = "TagActivity";
    private Context context;
    private Activity activity;
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        context = getBaseContext();
        activity = this;
        headerText = (TextView) findViewById(R.id.hastag_header_Text);
        backBtn = (ImageView) findViewById(R.id.tag_back_Btn);

        // A missing "hash_tag" extra leaves this null, which shows as "#null" in the header and is
        // passed on as a null hashtag parameter.
        hashTag = getIntent().getStringExtra("hash_tag");

        rvTag = (RecyclerView) findViewById(R.id.rvTagImage);
        setUpRecyclerView();
        headerText.setText("#" + hashTag);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                back();
            }
        });
        getHashTag();
    }

    private void getHashTag() {
        Map<String, String> queryParams = new HashMap<>();
        // Only page 1 is requested, and only once from onCreate, so results past the first page
        // are not shown here.
        queryParams.put("page", "1");
        queryParams.put("hashtag", hashTag);
        // The reply is named by a method-name string, which must stay in step with the public
        // GetTagCallback below.
        RequestManager.getInstance().MakeRequest("post/hashtag", ReqType.GET, queryParams, null, this, "GetTagCallback", null);

    }

    /**
     * Expects {"response":{"objects":[{"id","username","foto"}, ...]}}. Malformed JSON or any
     * missing key abandons the whole list, is logged, and no adapter is set.
     */
    public void GetTagCallback(String result) {
        Log.i(tag,result);

        try {
            //girilen hash taglerle beraber dönen response
            //gelen cevabı parse ediyoruz ve ekrana gösteriyoruz
            ArrayList<HashTagClass> hashTagArr = new ArrayList<>();
            JSONObject mainResponse = new JSONObject(result);
            JSONObject response = mainResponse.getJSONObject("response");
            JSONArray objects = response.getJSONArray("objects");
            //her obje
            for (int i = 0; i < objects.length(); i++) {
                JSONObject temp = objects.getJSONObject(i);
                HashTagClass tempClass = new HashTagClass();
                tempClass.postID = temp.getString("id");
                tempClass.userName = temp.getString("username");
                tempClass.PhotoURL = temp.getString("foto");
                // Fills the size placeholder so every cell asks for the same dimensions, e.g.
                // ".../__W__x__H__/a.jpg" becomes ".../250x250/a.jpg".
                tempClass.PhotoURL = tempClass.PhotoURL.replace("__W__x__H__", "250x250");
                hashTagArr.add(tempClass);
            }
            Log.i("test__", result);
            // A new adapter is set on each callback, replacing any earlier list rather than
            // appending to it.
            TagRecyclerAdapter tagAdapter = new TagRecyclerAdapter(hashTagArr, getBaseContext(), (TagActivity) activity);
            rvTag.setAdapter(tagAdapter);
        } catch (JSONException e) {
            Log.e(tag, "Json parsing error: " + e.getMessage());
        }
    }

    public void back() {
        onBackPressed();
    }

    public void setUpRecyclerView() {

        // Three columns flowing vertically; the staggered layout lets cells keep differing
        // heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvTag.setLayoutManager(staggeredGridLayoutManager);
    }
}
