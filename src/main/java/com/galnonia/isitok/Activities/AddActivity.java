/*
 * Screen for starting a new post: it hosts an AddFragment, gives the fragment a reference to
 * itself, and registers with TakePictureFromCameraObserver so that a camera choice opens
 * EditPostActivity in camera mode. The send button calls openEdit. openEdit takes the cropped
 * bitmap held by PhotoCropObserver, stores it in Globals.postImage and opens EditPostActivity, or
 * it shows an alert when no crop exists yet. cameraSelected and gallerySelected hide or show the
 * send button. onResume and onPause keep the shared MyUtils.isForegrounded flag matched to whether
 * this screen is in front.
 */
package com.galnonia.isitok.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.galnonia.R;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.AddFragment;
import com.galnonia.isitok.Helpers.MyUtils;
import com.galnonia.isitok.Helpers.PhotoCropObserver;
import com.galnonia.isitok.Helpers.TakePictureFromCameraListener;
import com.galnonia.isitok.Helpers.TakePictureFromCameraObserver;

public class AddActivity extends FragmentActivity implements TakePictureFromCameraListener{

	private final String TAG = "AddActivity";
	private AddFragment frag;
	/**
	 * Public static so other classes can read the header height; onCreate sets it from the height
	 * of R.id.header.
	 */
	public static int safeArea;

	Button backButton;
	Button sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addactivity);
		
		backButton = (Button)findViewById(R.id.back_button);
	  	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			onBackPressed();
			}
		});

        sendButton = (Button)findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEdit();
            }
        });
		
		safeArea = findViewById(R.id.header).getHeight();
		frag = (AddFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
		frag.setActivity(this);
		// Registering here is what sends takePictureFromCamera callbacks to this activity.
		TakePictureFromCameraObserver.getInstance().addListener(this);
		checkCameraHardware(this);
	}

	public int getHeaderSize()
	{
		return 0;
	}

	public void enableSendButton()
	{
		sendButton.setClickable(true);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared static flag while this screen is in front; onPause clears it again.
		MyUtils.isForegrounded = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyUtils.isForegrounded = false;
	}
	
	private boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        // this device has a camera
	        return true;
	    } else {
	        // no camera on this device
	        return false;
	    }
	}

	public void cameraSelected()
	{
		sendButton.setVisibility(View.GONE);
	}

	public void gallerySelected()
	{
		sendButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void takePictureFromCamera() {
		// Opens the editor with isCamera=true and does not set Globals.postImage here, unlike
		// openEdit.
		startActivity(new Intent(AddActivity.this,EditPostActivity.class).putExtra("isCamera", true));
	}

	public void openEdit() {
		// proceed - send an intent to another activity

		Bitmap postBitmap = PhotoCropObserver.getInstance().getBitmap();

		// A null bitmap means no crop is ready, so the user gets a cancelable alert and stays on
		// this screen.
		if (postBitmap == null) {// tell the user they need to finish before proceeding

			AlertDialog.Builder builder;
			// Theme_Material_Dialog_Alert exists only from API 21 (Lollipop), so older devices get
			// the default dialog theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder = new AlertDialog.Builder(AddActivity.this, android.R.style.Theme_Material_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(AddActivity.this);
			}
			builder.setTitle("Hata!!!")
					.setMessage("Yüklemek için foto yüklemeniz gerekmektedir.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(true)
					.show();


		} else {

			// The intent carries no extras, so the image reaches EditPostActivity only through
			// this static field.
			Globals.postImage = postBitmap;
			Intent i = new Intent(this, EditPostActivity.class);
			startActivity(i);
		}

	}
	public void startIntent(Intent intent)
	{
		startActivity(intent);
	}

}
