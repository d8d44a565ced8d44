/*
 * Lists the device's gallery images in a horizontal RecyclerView and shows a picked image in a
 * cropper view, whose cropped result is handed out through the EditListener callback cropImage.
 * The fragment registers itself with PhotoCropObserver in onCreate so that callers can reach
 * cropImage. Images can be read only once READ_EXTERNAL_STORAGE is granted. onCreateView starts
 * the request, and either onRequestPermissionsResult or onResume then queries MediaStore and
 * builds the adapter. The two setImageBitmap methods load through Glide and set the image on the
 * cropper when the load finishes.
 */
package com.galnonia.isitok.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obnelor.nocropper.BitmapResult;
import com.obnelor.nocropper.CropState;
import com.obnelor.nocropper.CropperView;
import com.galnonia.R;
import com.galnonia.isitok.Adapters.GalleryRecyclerViewAdapter;
import com.galnonia.isitok.Classes.GalleryImageInfo;
import com.galnonia.isitok.Helpers.EditListener;
import com.galnonia.isitok.Helpers.PhotoCropObserver;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements EditListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private static final String TAG = "GalleryFragment";
    /**
     * Request code passed to both requestPermissions calls and matched in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    public static final int MY_PERMISSIONS_REQUEST_GALLERY = 100;
    private ArrayList<String> imagePaths;
    private RecyclerView rView;
    private Bitmap mBitmap;
    private Bitmap originalBitmap;
    private boolean isSnappedToCenter = false;
    private GalleryRecyclerViewAdapter adapter;
    private int rotationCount = 0;
    //Foto Kırpma Kodu
    private CropperView mImageView;


    public GalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Each image row in MediaStore's external store becomes a GalleryImageInfo holding its DATA
     * path and a null second value. An empty store gives an empty list.
     */
    private ArrayList<GalleryImageInfo> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<GalleryImageInfo> listOfAllImages = new ArrayList<GalleryImageInfo>();
        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

        // Rows come back ordered by ascending _ID, and the adapter shows them in that order.
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media._ID);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        // moveToNext returns false once the rows run out, so the loop reads every row once.
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            listOfAllImages.add(new GalleryImageInfo(absolutePathOfImage,null));
        }
        // The cursor is closed before returning so the query's resources are freed on each call.
        cursor.close();
        Log.d("Images:",listOfAllImages.toString());
        return listOfAllImages;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GalleryFragment.
     */
    public static GalleryFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments Bundle rather than fields so that the system can
        // restore them when it re-creates the fragment. onCreate reads them back.
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, and then
        // mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        //Foto Kırpma Kodu
        PhotoCropObserver.getInstance().addListener(this);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts an asynchronous
     * request, first showing an explanation dialog if the system asks for one, and returns false.
     * The outcome then arrives in onRequestPermissionsResult.
     */
    public boolean checkGalleryPermission() {
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(getContext())
                        .setTitle("İzin")
                        .setMessage("Galeri fotoğraflarınıza erişebilmemiz için izniniz gerekmektedir.")
                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            // The request starts only after the user taps the dialog's positive
                            // button.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_GALLERY);

                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_GALLERY);


            }
        }else
        {
            //permission already granted
            hasPermission = true;
        }
        return hasPermission;
    }

    //Foto Kırpma Kodu
    @Override
    public Bitmap cropImage() {
        // Asks the cropper for the bitmap inside its current crop frame.
        final BitmapResult result = mImageView.getCroppedBitmap();
        // A crop taken while the user is still dragging or pinching is refused with null. Callers
        // must also expect null from the bitmap below.
        if (result.getState() == CropState.FAILURE_GESTURE_IN_PROCESS) {
            return null;
        }
        Bitmap croppedBitmap = result.getBitmap();
        if (croppedBitmap != null) {
            Log.d("Cropper", "crop1 bitmap: " + croppedBitmap.getWidth() + ", " + croppedBitmap.getHeight());

        }
        return croppedBitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
         // The layout manager has to be set before the adapter is built, because both adapter
         // paths read rView.getLayoutManager().getHeight().
         rView = (RecyclerView) view.findViewById(R.id.rView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rView.setLayoutManager(layoutManager);
        // The returned flag is ignored here. The list is filled later, in onResume or in the
        // permission callback.
        checkGalleryPermission();
        //Foto Kırpma Kodu
        mImageView = (CropperView) view.findViewById(R.id.cropper_view);
        mImageView.setDebug(true);
        // The cropper gets true when a gesture starts and false when it completes.
        mImageView.setGridCallback(new CropperView.GridCallback() {
            @Override
            public boolean onGestureStarted() {
                return true;
            }

            @Override
            public boolean onGestureCompleted() {
                return false;
            }
        });

        return  view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only one permission is requested under this code, so only grantResults[0] is checked. An
        // empty array means the request was cancelled, and nothing is loaded.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // here we are again checking the  permission just to be safe
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        // permission granted, fill recyclerview with images and assign it
                        ArrayList<GalleryImageInfo> images;
                        images = getAllShownImagesPath(this.getActivity());
                         // Any adapter already set is replaced. The height passed is the
                         // RecyclerView's current height, which is 0 if it has not been laid out
                         // yet.
                         adapter = new GalleryRecyclerViewAdapter(this.getContext(), images, rView.getLayoutManager().getHeight(), this);
                        rView.setAdapter(adapter);
                    }



                }
                return;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The MediaStore query runs on every resume while permission is held, but an adapter is
        // built only when none exists, so an existing adapter keeps its list.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            // permission granted, fill recyclerview with images and assign it
            ArrayList<GalleryImageInfo> images;
            images = getAllShownImagesPath(this.getActivity());
            if(adapter == null)
            {
                adapter = new GalleryRecyclerViewAdapter(this.getContext(), images, rView.getLayoutManager().getHeight(), this);

                rView.setAdapter(adapter);
            }
        }
    }
    //Foto Kırpma Kodu
    public void setImageBitmap(GalleryImageInfo info)
    {
        // Glide decodes the file at info.path off the main thread, tied to this fragment's
        // lifecycle. The cropper receives the bitmap in onResourceReady, so the log line below
        // runs before the image appears.
        Glide.with(this)
                .asBitmap()
                .load(info.path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        mImageView.setImageBitmap(resource);
                    }
                });
        Log.d("Image","Imaj seçildi.");
    }

    public void setImageBitmapForSelected(final Bitmap bitmap)
    {
        // An already-decoded Bitmap is still passed through Glide, so it reaches the cropper
        // through the same asynchronous onResourceReady path as a file path.
        Glide.with(this)
                .asBitmap()
                .load(bitmap)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        mImageView.setImageBitmap(resource);
                    }
                });
    }
}
