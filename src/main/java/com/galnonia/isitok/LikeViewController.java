/*
 * Runs the slide-to-vote control on one feed row. setItem binds the row's seek bar and
 * like/dislike images and shows either the bar or the already-chosen image for the given status.
 * Dragging past either end calls voteDown or voteUp, which swap the bar for the matching image,
 * bump the feed item's counts and call sendRate; the server reply comes back to rateCallback.
 * Releasing the bar starts a thread that walks it back to the centre value 50.
 */
package com.galnonia.isitok;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.HomeFeedItem;
import com.galnonia.isitok.Fragments.ReqType;
import com.pelteno.insider.Insider;

import java.util.HashMap;

/**
 * Binds the swipe-to-vote seek bar of one feed item view. voted and rateSent are reset on every
 * setItem, so one vote is final for the bound item.
 */
public class LikeViewController {
    private static final String TAG = "LikeViewController";
    public View likeButton;
    public View item;
    public SeekBar seek;
    public ImageView like, dislike;
    public String postID;
    public View likeBar;
    boolean locked = false;
    boolean voted = false;
    public TextView voteText;
    HomeFeedItem.LikeStatus likeStatus;
    HomeFeedItem feedItem;
    /**
     * Guards sendRate apart from voted, so even a direct second call sends no second request until
     * the next setItem.
     */
    boolean rateSent;
    /**
     * Last raw value seen by the seek listener, shared between the UI listener and the
     * return-to-centre thread.
     */
    int progress;
    /**
     * Records which way the vote went so rateCallback can label the analytics event; it stays null
     * until a vote is made.
     */
    private Boolean isLike;
    private static String tag = "LikeViewController";
    void voteUp() {
        if (!voted) {
            voted = true;
            Insider.Instance.tagEvent("Rank");
            isLike = true;

            like.setVisibility(View.VISIBLE);
            seek.setVisibility(View.GONE);
            sendRate("1");

            // The count update depends on feedItem, which only the three-argument setItem sets;
            // any exception here is swallowed so the vote image and request still stand.
            try {
                feedItem.likeStatus = HomeFeedItem.LikeStatus.LIKED;
                feedItem.likeCount++;
                voteText = (TextView) item.findViewById(R.id.vote_count);
                // Shows the total of likes and dislikes, e.g. 12 likes and 3 dislikes give "15
                // Oy".
                voteText.setText((feedItem.likeCount + feedItem.dislikeCount) + " Oy");
            } catch (Exception e) {

            }

        }
    }

    void voteDown() {
        if (!voted) {
            voted = true;
            isLike = false;
            Insider.Instance.tagEvent("Rank");
            dislike.setVisibility(View.VISIBLE);
            seek.setVisibility(View.GONE);

            sendRate("0");
            try {
                feedItem.likeStatus = HomeFeedItem.LikeStatus.DISLIKED;
                feedItem.dislikeCount++;
                voteText = (TextView) item.findViewById(R.id.vote_count);
                voteText.setText((feedItem.likeCount + feedItem.dislikeCount) + " Oy");
            } catch (Exception e) {

            }

        }
    }

    public void rateCallback(String data) {
        Log.i(tag, data);
        // Events go out only when Globals judges the response successful; otherwise the vote stays
        // shown locally and nothing is resent.
        if (Globals.responseSuccessSituation(data)) {
            if (isLike) {
                // postID came from the row's tag, so it must be a decimal integer string here or
                // parseInt throws NumberFormatException.
                Globals.sendEvent("Post","Vote Ok","PostId", Integer.parseInt(postID));
            } else {
                Globals.sendEvent("Post","Vote Not","PostId", Integer.parseInt(postID));
            }
        }
    }

    public void sendRate(String opinion) {
        if (!rateSent) {
            rateSent = true;

            // The post id is read from the row view's tag at send time; a null tag becomes the
            // string "null".
            postID = item.getTag() + "";
            Log.i(TAG, "sendRate: PostID = " + postID);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("post_id", postID);
            params.put("type", opinion);
            // The reply is named by a method-name string that must match rateCallback; opinion "1"
            // is sent by voteUp and "0" by voteDown.
            RequestManager.getInstance().MakeRequest("post/opinion", ReqType.POST, null, params, this, "rateCallback", null);
        }
    }

    //begin Recycler View Methods
    public void setItem(final View mView, HomeFeedItem.LikeStatus likeStatus) {
        // This overload leaves feedItem and the bar's progress drawable untouched, so the counts
        // later changed in voteUp/voteDown belong to whichever item the other overload last bound.
        voted = false;
        rateSent = false;
        this.likeStatus = likeStatus;
        this.item = mView;
        seek = (SeekBar) item.findViewById(R.id.like_seek);
        like = (ImageView) item.findViewById(R.id.like_back);
        dislike = (ImageView) item.findViewById(R.id.dislike_back);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Values under 9 count as a full swipe to the dislike end. Clamping to 9 re-enters
                // this listener with 9, which falls in neither band, and voted keeps repeat events
                // from voting twice.
                if (i < 9) {
                    seek.setProgress(9);
                    voteDown();
                }
                if (i > 91) {
                    seek.setProgress(91);
                    voteUp();
                }
                // Keeps the raw value: after a hard swipe to 95, progress is 95 though the bar
                // shows 91, and the return walk starts from 95.
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread and ends only when progress reaches 50; each
                        // release starts a new thread.
                        while (progress != 50) {
                            // Math.signum gives -1, 0 or 1 as a float and += narrows back to int,
                            // so each step moves one unit: from 91 that is 41 steps of 5 ms, about
                            // 205 ms.
                            progress += Math.signum(50 - progress);
                            seek.setProgress(progress);
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            }
        });

        // The three status checks pick what the row shows: the bar for NONE, otherwise the chosen
        // image with the bar removed.
        if (this.likeStatus == HomeFeedItem.LikeStatus.NONE) {
            seek.setVisibility(View.VISIBLE);
            like.setVisibility(View.INVISIBLE);
            dislike.setVisibility(View.INVISIBLE);
        }
        if (this.likeStatus == HomeFeedItem.LikeStatus.LIKED) {
            seek.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            dislike.setVisibility(View.INVISIBLE);

        }
        if (this.likeStatus == HomeFeedItem.LikeStatus.DISLIKED) {
            seek.setVisibility(View.GONE);
            like.setVisibility(View.INVISIBLE);
            dislike.setVisibility(View.VISIBLE);
        }
    }

    public void setItem(final View mView, HomeFeedItem.LikeStatus likeStatus, HomeFeedItem feedItem) {
        voted = false;
        rateSent = false;
        this.likeStatus = likeStatus;
        this.feedItem = feedItem;
        this.item = mView;
        seek = (SeekBar) item.findViewById(R.id.like_seek);
        like = (ImageView) item.findViewById(R.id.like_back);
        dislike = (ImageView) item.findViewById(R.id.dislike_back);

        // A transparent progress drawable hides the filled track so only the thumb shows movement.
        seek.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (i < 9) {
                    seek.setProgress(9);
                    voteDown();
                }
                if (i > 91) {
                    seek.setProgress(91);
                    voteUp();
                }
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (progress != 50) {
                            progress += Math.signum(50 - progress);
                            seek.setProgress(progress);
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            }
        });

        if (this.likeStatus == HomeFeedItem.LikeStatus.NONE) {
            seek.setVisibility(View.VISIBLE);
            like.setVisibility(View.INVISIBLE);
            dislike.setVisibility(View.INVISIBLE);
        }
        if (this.likeStatus == HomeFeedItem.LikeStatus.LIKED) {
            seek.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            dislike.setVisibility(View.INVISIBLE);

        }
        if (this.likeStatus == HomeFeedItem.LikeStatus.DISLIKED) {
            seek.setVisibility(View.GONE);
            like.setVisibility(View.INVISIBLE);
            dislike.setVisibility(View.VISIBLE);
        }
    }
}
