/*
 * Drives the camera page from button tap to finished picture. A tap checks the CAMERA permission.
 * If it is granted, takePicture runs at once; if not, the system is asked and
 * onRequestPermissionsResult calls takePicture on a grant. cameraImageUri is the state shared
 * between takePicture and onActivityResult. setActivity must have been called before the first
 * tap, because the permission check and the file Uri both use the activity.
 */
package com.galnonia.isitok.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Activities.AddActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Helpers.CameraUtils;
import com.galnonia.isitok.Helpers.TakePictureFromCameraObserver;

import java.io.File;

/**
 * The camera page of AddActivity. Its button hands the shot to the device's camera app, which
 * writes the JPEG to a file from CameraUtils. The decoded picture goes to
 * Globals.postImageFromCamera and TakePictureFromCameraObserver opens the editor.
 */
public class CameraFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments Bundle; onCreate reads
     * them back from there.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes of the camera app and of the CAMERA permission.
     */
    private static final int REQUEST_CAMERA = 90;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;

    private String mParam1;
    private String mParam2;
    private AddActivity activity;
    /**
     * Set by takePicture and read by onActivityResult, so a REQUEST_CAMERA result is only handled
     * after takePicture has run in this fragment.
     */
    private Uri cameraImageUri;

    public CameraFragment() {
        // Required empty public constructor
    }

    public static CameraFragment newInstance(String param1, String param2) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity is handed in from outside rather than read from the fragment, so it is null
     * until this is called.
     */
    public void setActivity(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        view.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting through the fragment, not the activity, sends the answer to this
                // fragment's onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        return view;
    }

    /**
     * Below Android N the file Uri goes to the camera app as it is; from N on it is shared through
     * the FileProvider.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = CameraUtils.getOutputMediaFileUri(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        } else {
            File file = new File(cameraImageUri.getPath());
            // The authority is the package name plus ".provider". It has to name the app's
            // FileProvider, and the file has to lie under one of that provider's paths, or
            // getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        // Lets the camera app read and write the Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted. Index 0 is the CAMERA
        // permission, the only one requested. A denial does nothing, so the next tap asks again.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Only the file Uri's path is read here, on every Android version, since the content
            // Uri is used only by the camera app.
            Globals.postImageFromCamera = BitmapFactory.decodeFile(cameraImageUri.getPath());
            TakePictureFromCameraObserver.getInstance().GetCameraPicture();
        }
    }
}
