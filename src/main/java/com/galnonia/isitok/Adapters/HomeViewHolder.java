/*
 * Holds the views of one home feed row and two behaviours bound to them. Tapping the content image
 * fetches the full-size photo from bigPhotoUrl with Glide and hands the loaded drawable to the
 * adapter. setTimer runs a minutes-and-seconds countdown to a given date in the timer view. Before
 * the image is tapped, the adapter must call setDelegate and setBigPhotoUrl and tag the content
 * image with a numeric post id. cancelTimer stops the countdown that setTimer started, so the two
 * are paired when a row is rebound.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class HomeViewHolder extends RecyclerView.ViewHolder {
    public View view_holder;
    public TextView name;
    public TextView date;
    public TextView location;
    public TextView description;
    public ImageView profilePic;
    public ImageView contentPic;
    public LinearLayout commentButton;
    public TextView commentText;
    public LinearLayout addCollectionBtn;
    public ImageView bookMarkIcon;
    public TextView bookMarkText ;
    public ImageView userTypeImage;
    public TextView scoreTextView;
    public ImageButton optionBtn;
    public LinearLayout commentHolder ;
    public Button goCommentButton;
    public TextView vote ;
    public TextView textView ;
    public ImageView expandImage;
    private String bigPhotoUrl;
    private View.OnClickListener zoomListener;
    public ProgressBar progressBar;
    public RelativeLayout likeContainer;
    private CountDownTimer cdTimer;
    public RelativeLayout timerCounterLayout;
    public TextView descriptionForFastComment;
    public TextView timer;
    public TextView timerUserName;
    private Context mContext;
    public HomeRecyclerAdapter adapter;

    public HomeViewHolder(View v,Context context) {
        super(v);
        mContext = context;
        view_holder = v;
        textView = view_holder.findViewById(R.id.nametextView);
        optionBtn = view_holder.findViewById(R.id.option_button);
        commentHolder = view_holder.findViewById(R.id.bottom_container) ;
        vote = view_holder.findViewById(R.id.vote_count);
        // Looks up the same nametextView as textView above, so both fields point at one TextView.
        name = v.findViewById(R.id.nametextView);
        date = v.findViewById(R.id.date_text);
        location = v.findViewById(R.id.location_text);
        description = v.findViewById(R.id.description_text);
        profilePic = v.findViewById(R.id.profile_pic);
        contentPic = v.findViewById(R.id.content_image);
        commentButton = v.findViewById(R.id.commentBtn);
        addCollectionBtn = v.findViewById(R.id.addCollectionBtn);
        bookMarkIcon = v.findViewById(R.id.addCollectionImageView);
        bookMarkText = v.findViewById(R.id.addCollectionTextView);
        commentText = v.findViewById(R.id.commentTextView);
        userTypeImage = v.findViewById(R.id.feeduserTypeImageView);
        scoreTextView = v.findViewById(R.id.point);
        goCommentButton = v.findViewById(R.id.goCommentBtn);
        expandImage = v.findViewById(R.id.expandImage);
        progressBar=v.findViewById(R.id.progress_bar);
        likeContainer = v.findViewById(R.id.likeLayout);
        // Builds the zoom handler as a local variable and attaches it to contentPic below.
        // submit() fetches bigPhotoUrl without a target view, so nothing is drawn into the row and
        // the result arrives only through the listener.
        View.OnClickListener zoomListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(context).load(bigPhotoUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide continue its default failure handling; the
                        // progress bar is hidden so the row does not keep spinning.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d("onResourceReady", "Başlatıldı");
                        // v is the tapped content image; its tag must hold an integer post id as
                        // text, or parseInt throws.
                        Globals.sendEvent("Post","Zoom","PostId",Integer.parseInt(v.getTag().toString()));
                        progressBar.setVisibility(View.GONE);
                        // adapter is set only by setDelegate, which must have run before any tap
                        // reaches this point.
                        adapter.startIntent(resource);
                        return false;
                    }
                })
                .submit();
            }
        };

        contentPic.setOnClickListener(zoomListener);

        timerCounterLayout = v.findViewById(R.id.timerCounterLayout);
        descriptionForFastComment = v.findViewById(R.id.descriptionForFastComment);
        timer = v.findViewById(R.id.timer);
        timerUserName = v.findViewById(R.id.username);
    }

    public void cancelTimer(){
        // cdTimer stays null until setTimer has started a countdown, so rows that never had one,
        // or whose date had already passed, make this a no-op.
        if (cdTimer != null)
            cdTimer.cancel();
    }

    public void setBigPhotoUrl(String url){
        bigPhotoUrl = url;
    }

    public void setDelegate(HomeRecyclerAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Expects timerDate as "yyyy-MM-dd HH:mm:ss"; input without the space, dashes or colons throws
     * ArrayIndexOutOfBoundsException or NumberFormatException. cdTimer is replaced without
     * cancelling the previous timer, so cancelTimer has to run first when a row is rebound.
     */
    public void setTimer(String timerDate){
        String[] parts =  timerDate.split(" ");

        Calendar c = Calendar.getInstance();

        //date
        String[] dateParts = parts[0].split("-");
        c.set(Calendar.YEAR,Integer.parseInt(dateParts[0]));
        // Calendar.MONTH is zero-based, so a month part of 3 is stored as 2.
        c.set(Calendar.MONTH,Integer.parseInt(dateParts[1])-1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dateParts[2]));

        //time
        String[] timeParts = parts[1].split(":");
        c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeParts[0]));
        c.set(Calendar.MINUTE,Integer.parseInt(timeParts[1]));
        c.set(Calendar.SECOND,Integer.parseInt(timeParts[2]));

        // Etc/GMT-3 is the fixed UTC+3 zone, because tz names invert the sign. The fields above
        // are set, but the time is not recomputed until getTimeInMillis, so they are read as
        // wall-clock time in this zone rather than in the device zone.
        TimeZone tz=TimeZone.getTimeZone("Etc/GMT-3");
        c.setTimeZone(tz);

        //Create date for now
        Calendar now = Calendar.getInstance();
        c.getTime();
        now.getTime();

        // A positive diff means the target lies in the future, and it becomes the countdown length
        // in milliseconds.
        long diff = c.getTimeInMillis() - now.getTimeInMillis();

        if (diff > 0){
            cdTimer = new CountDownTimer(diff, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes are not wrapped into hours. With 3,725,000 ms left, toMinutes gives
                    // 62 and the seconds are 3725 - 3720 = 5, so the view shows "62:05".
                    String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    timer.setText(hms);
                }

                public void onFinish() {
                    cdTimer.cancel();
                }
            }.start();
        }
        else{
            // A target now or in the past hides the whole timer block instead of starting a
            // countdown.
            timerCounterLayout.setVisibility(View.GONE);
        }

    }
}
