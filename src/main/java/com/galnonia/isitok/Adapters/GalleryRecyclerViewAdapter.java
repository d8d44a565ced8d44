/*
 * Shows gallery images as masked square thumbnails and drives the preview in GalleryFragment. The
 * first image is selected and previewed on construction. Tapping a thumbnail previews it, marks it
 * as the only selected entry and redraws all cells. Selection lives in each GalleryImageInfo's
 * isSelected flag, and every bind derives the indicator icon and a dimmed alpha from it. Each info
 * also records its adapter position at bind time, which the click handler uses to find it.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.R;
import com.galnonia.isitok.Classes.GalleryImageInfo;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.GalleryFragment;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<GalleryRecyclerViewAdapter.ViewHolder> {

    //Entries
    private Context mContext;
    private ArrayList<GalleryImageInfo> galleryImageInfo;
    private int recyclerViewHeight;
    private GalleryFragment theFragment;

    LayoutInflater layoutInflater = null;

    /**
     * Constructor
     * @param cntxt main context of the activity
     * @param galleryImageInfo The gallery info list
     * @param recyclerViewHeight the height of the recyclerview
     * @param fragment the class Gallery Fragment. I am taking this to change the images that are
     *                 shown in the preview window
     */
    public GalleryRecyclerViewAdapter(Context cntxt, ArrayList<GalleryImageInfo> galleryImageInfo, int recyclerViewHeight, GalleryFragment fragment) {
        mContext = cntxt;
        this.galleryImageInfo = galleryImageInfo;
        this.recyclerViewHeight = recyclerViewHeight;
        theFragment = fragment;

        // With a null or empty list nothing is selected or previewed.
        if(this.galleryImageInfo != null && !this.galleryImageInfo.isEmpty()){
            GalleryImageInfo firstPic = this.galleryImageInfo.get(0);
            firstPic.isSelected = true;

            //Setting the first photo from the galery as the default photo in the preview window
            theFragment.setImageBitmap(firstPic);
        }

    }




    @Override
    public int getItemCount() {
        return galleryImageInfo.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        GalleryImageInfo imageInfo = galleryImageInfo.get(position);
        // The position is saved on the info so the click handler can match the tapped entry
        // against list indexes.
        imageInfo.position = position;


        RequestOptions requestOptions = new RequestOptions();
        // Thumbnails load square at one third of screen width, 360 px on a 1080 px screen. They
        // are center-cropped first and then cut to the shape of the photo_3x mask.
        requestOptions.override(Globals.ScreenWidth / 3, Globals.ScreenWidth / 3);
        requestOptions.transform(new MultiTransformation(new CenterCrop(), new MaskTransformation(R.drawable.photo_3x)));

        Glide.with(mContext).asBitmap().load(imageInfo.path).apply(requestOptions).into(holder.galleryImage);


        RequestOptions requestOptions3 = new RequestOptions();
        // The selected indicator icon loads at one twelfth of screen width, 90 px on a 1080 px
        // screen.
        requestOptions3.override(Globals.ScreenWidth / 12, Globals.ScreenWidth / 12);
        Glide.with(mContext).load(R.drawable.selectedindicator).apply(requestOptions3).into(holder.selectedIndicator);


        // Visibility and alpha are both set from isSelected on every bind, which undoes any change
        // made directly by the holder's own onClick.
        holder.selectedIndicator.setVisibility(imageInfo.isSelected?View.VISIBLE:View.GONE);
        holder.setSelectedIndicator(imageInfo.isSelected);


        //Setting the tag of the image View with a instance of GalleryImageInfo
        holder.galleryImage.setTag(R.id.galleryIView,imageInfo);
        holder.galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag(R.id.galleryIView)!=null){
                    GalleryImageInfo selectedInfo = (GalleryImageInfo) v.getTag(R.id.galleryIView);

                    //Set the photo on the preview window with a large photo
                    theFragment.setImageBitmap(selectedInfo);

                    // Only the index equal to the tapped entry's saved position is selected, so
                    // the loop needs only that one entry's position to be current.
                    // notifyDataSetChanged then rebinds every cell to redraw the indicators.
                    for (int i=0; i<galleryImageInfo.size();i++){
                        if (selectedInfo.position==i){
                            galleryImageInfo.get(i).setSelected(true);
                        }
                        else{
                            galleryImageInfo.get(i).setSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }

            }
        });

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.gallery_photo_cell, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public View myView;
        public RelativeLayout rv;
        public ImageView galleryImage;
        public ImageView selectedIndicator;


        public ViewHolder(View itemView) {

            super(itemView);

            myView = itemView;
            rv = itemView.findViewById(R.id.topLayout);
            galleryImage = itemView.findViewById(R.id.galleryIView);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);


            rv.setOnClickListener(this);

        }


        /**
         * This changes only this holder's views and leaves isSelected untouched, so the next bind
         * restores the state held in the data.
         */
        @Override
        public void onClick(View v) {


            Log.d("GalleryRecyclerView","galleryrecylerview'ı");
            selectedIndicator.setVisibility(View.VISIBLE);

            setSelectedIndicator(true);


        }

        /**
         * A zero-duration AlphaAnimation with fillAfter holds the layout at a constant alpha: 0.6
         * when selected and fully opaque otherwise.
         */
        public void setSelectedIndicator(Boolean select){
            float farLowAlpha = select?0.60f:1.0f;

            AlphaAnimation alphaAnimation = new AlphaAnimation(farLowAlpha, farLowAlpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            rv.startAnimation(alphaAnimation);

        }

    }
}
