/*
 * Lets the user finish a new photo post. It shows the image, loads tags and timing options from
 * the server, offers nearby places or a place search, and can also share the photo to Facebook and
 * Twitter. onCreate wires the views and starts the server requests. Place suggestions are loaded
 * in onResume and after the permission result, once fine location is granted and a location
 * provider is on. upload builds the parameters and fills postQueue with the share steps and then
 * the server upload; the Facebook completion, the Twitter composer result and the Twitter skip
 * paths each call invokeNextRunnable to start the next step.
 */
package com.galnonia.isitok.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnonia.R;
import com.galnonia.isitok.Adapters.LocationRecyclerAdapter;
import com.galnonia.isitok.Adapters.SubmitPostTagRecyclerAdapter;
import com.galnonia.isitok.Classes.ExpandingLayout;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.Tag;
import com.galnonia.isitok.Classes.UserLocation;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseActivity;
import com.galnonia.isitok.Helpers.LoadingDialog;
import com.galnonia.isitok.Helpers.MoreInfoDialog;
import com.galnonia.isitok.Helpers.MyUtils;
import com.galnonia.isitok.Helpers.PopupMessage;
import com.galnonia.isitok.RequestManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.pelteno.insider.Insider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPostActivity extends BaseActivity {

	private static final String TAG = "EditPostActivity";
	/**
	 * Request code for the fine-location request made in checkLocationPermission;
	 * onRequestPermissionsResult only acts on this code.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	//  Region Views
	Button fastCommentButton, pickTimeButton,locationDisableButton;
	RecyclerView tagRecycler, locationRecycler;
	TextView headerText1, headerText2, headerText3, headerText4, headerText5, headerText6, timingMessage, locationText, timePickerText, infoText, facebookText, twitterText;
	ImageView postImageView, backButton;
	RelativeLayout moreInfoLayout, moreInfoLayoutForComment, locationContainer;
	ExpandingLayout expandingLayout;
	Switch fastCommentSwitch, facebookSwitch, twitterSwitch;
	TwitterLoginButton twitterLoginButton;
	EditText descriptionEdit;
	NumberPicker timePicker;
	//  Endregion
	//  Region Variables
	int selectedTimeIndex;
	/**
	 * Starts as "" in onCreate; the upload sends userLocation's fields, not this string.
	 */
	String location;
	String description;
	/**
	 * "1" or "0", taken from the chart switch in upload, then read by postCallback.
	 */
	String joinCompetition;
	
	/**
	 * Every tag parsed by tagCallback is appended here, and this list backs the tag grid adapter.
	 */
	ArrayList<Tag> tags = new ArrayList<>();
	
	/**
	 * Parallel arrays: the label at each index pairs with the minute count at the same index.
	 */
	final String[] durationLabels = {"5 Dakika", "15 Dakika", "20 Dakika", "30 Dakika", "40 Dakika"};
	final Integer[] durationValues = {5, 15, 20, 30, 40};
	
	/**
	 * Replaced by the list of "time" strings each time timingCallback succeeds.
	 */
	ArrayList<String> timeOptions = new ArrayList<>();
	/**
	 * Null means no timing is chosen. It is cleared when the fast comment switch turns off and
	 * copied into postTiming by upload, which sends post_timing only when it is non-null.
	 */
	String selectedTime = null;
	/**
	 * Filled through addTag and removeTag; upload appends each tag_name to the description.
	 */
	ArrayList<Tag> selectedTags = new ArrayList<Tag>();
	/**
	 * "1" or "0" string sent as awaiting_comment; upload sets it from the fast comment switch.
	 */
	String awaitingComment;
	private LocationRecyclerAdapter mLocationAdapter;
	/**
	 * Suggestions from the last GetLocations run; cleared and refilled on each successful run.
	 */
	private ArrayList<UserLocation> userLocations = new ArrayList<>();
	private PlaceDetectionClient mPlaceClient;
	/**
	 * The chosen place. While it is null, upload sends no lat, long or lokasyon_adi fields.
	 */
	private UserLocation userLocation;
	/**
	 * Request code for the place search screen; onActivityResult matches it.
	 */
	int placePickerRequestCode = 1;
	private boolean isFastCommentChecked = false;
	/**
	 * True from the start of upload until postCallback. upload checks it so that a second tap
	 * cannot start a second upload.
	 */
	private boolean isUploading = false;
	/**
	 * Request code for the Twitter composer; its result in onActivityResult advances postQueue.
	 */
	int twitterComposerRequestCode = 50;
	/**
	 * Loading dialog shown by upload; postCallback dismisses it.
	 */
	private LoadingDialog myDialog;
	CallbackManager callbackManager;
	/**
	 * onCreate sets this to "10", but upload overwrites it with selectedTime before it is read.
	 */
	String postTiming;
	/**
	 * Holds the pending share and upload steps. upload creates a new queue each time.
	 */
	private Queue<Runnable> postQueue ;
	//  Endregion
	private void fbLoginAndTakePermission(){
		if (AccessToken.getCurrentAccessToken() == null)
		{
			
			LoginManager.getInstance().logInWithPublishPermissions(
					this,
					Arrays.asList("publish_actions"));
		
		}
		else if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
		{
			
			LoginManager.getInstance().logInWithPublishPermissions(
					this,
					Arrays.asList("publish_actions"));
		}
	}
	
	/**
	 * Reaches the private mSelectionDivider field of NumberPicker by reflection and replaces it
	 * with a plain color drawable. If no field has that name, the loop ends and the picker is
	 * unchanged. Errors while setting the field are printed and otherwise ignored.
	 */
	private void setDividerColor(NumberPicker picker, int color) {
		
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(color));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Only one field can match, so the scan stops once it is set.
				break;
			}
		}
	}
	
	/**
	 * Asks the place client for likely current places. When the task completes, it copies each
	 * place's coordinates and name into userLocations, releases the buffer and rebuilds the
	 * suggestion list. If the task failed, getResult throws, the empty catch ends the work, and
	 * the old suggestions stay on screen.
	 */
	public void GetLocations() {
		// Callers run this only after confirming fine location is granted, which is why the lint
		// warning is suppressed.
		@SuppressWarnings("MissingPermission") final
		Task<PlaceLikelihoodBufferResponse> placeResult = mPlaceClient.getCurrentPlace(null);
		placeResult.addOnCompleteListener
				(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
					@Override
					public void onComplete(@NonNull Task<PlaceLikelihoodBufferResponse> task) {
						try {
							PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();
							// Clearing first stops repeated runs from onResume from stacking up
							// duplicate suggestions.
							userLocations.clear();
							for (PlaceLikelihood placeLikelihood : likelyPlaces) {
								UserLocation mUserLocation = new UserLocation(placeLikelihood.getPlace().getLatLng().latitude, placeLikelihood.getPlace().getLatLng().longitude
										, placeLikelihood.getPlace().getName().toString());
								userLocations.add(mUserLocation);
							}
							// The buffer is released only after every place has been copied into
							// plain UserLocation objects, because its entries cannot be used after
							// release.
							likelyPlaces.release();
							setPlaces();
						}
						catch (Exception ignored)
						{}
					}
				});
	}
	
	/**
	 * Appends without a duplicate check, so a tag added twice shows up twice in the uploaded
	 * description.
	 */
	public void addTag(Tag tag) {
		selectedTags.add(tag);
	}
	
	/**
	 * Returns true when either the GPS or the network provider is enabled. A provider query that
	 * throws counts as enabled, so a failed check never blocks suggestions. When both are off, it
	 * shows a dialog whose positive button opens the system location settings, and it returns
	 * false.
	 */
	public boolean checkGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			gps_enabled = true;
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			network_enabled = true;
		}
		
		if (!gps_enabled && !network_enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Konum sonuçlarına ulaşabilmek için konum özelliğini açmanız gerekmektedir.");
			dialog.setPositiveButton("Ayarlar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});
			dialog.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
			});
			dialog.show();
			// Returning false makes onResume and onRequestPermissionsResult skip GetLocations; the
			// next onResume, for example after coming back from settings, checks again.
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true only when fine location is already granted. Otherwise it requests the
	 * permission, showing a rationale dialog first when the system says one is due, and returns
	 * false; the answer arrives in onRequestPermissionsResult.
	 */
	public boolean checkLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				
				new AlertDialog.Builder(this)
						.setTitle("İzin")
						.setMessage("Konumunuza erişmek için izniniz gerekmektedir")
						.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								ActivityCompat.requestPermissions(EditPostActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
							}
						})
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG into the app's internal files directory, adding
	 * ".jpg" to fileName and replacing any file with that name. A write error is only logged, and
	 * the File is still returned, so the caller may get a missing or partial file.
	 */
	public File convertImageToFile(Bitmap bm, String fileName) {
		File folder = getApplicationContext().getFilesDir(); //for internal storage
		File myImageFile = new File(folder, fileName + ".jpg");
		try {
			OutputStream file = new FileOutputStream(myImageFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, file);
			file.flush();
			file.close();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
		}
		return myImageFile;
	}
	
	public void getTags() {
		// Asks RequestManager to deliver the response to the method named tagCallback on this
		// activity.
		RequestManager.getInstance().MakeRequest("post/tag_list", ReqType.GET, null, null, this, "tagCallback", null);
	}
	
	public void getTimingParameters() {
		// The response is delivered to timingCallback by name, in the same way as getTags.
		RequestManager.getInstance().MakeRequest("post/timing", ReqType.GET, null, null, this, "timingCallback", null);
	}
	
	/**
	 * Removes and runs the head of postQueue. When the queue is empty, poll returns null and
	 * nothing happens, so an extra call after the last step does no harm. The step is posted to
	 * the UI thread, whichever thread the callback that triggers it is running on.
	 */
	public void invokeNextRunnable()
	{
		Runnable nextRunnable =   postQueue.poll();
		if (nextRunnable!=null)
			runOnUiThread(nextRunnable );
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK, the picked place becomes userLocation, and the suggestion list is
		// replaced by the container that shows the chosen name.
		if (requestCode == placePickerRequestCode) {
			if (resultCode == RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(this, data);
				LatLng latLng = place.getLatLng();
				userLocation = new UserLocation(latLng.latitude, latLng.longitude, place.getName().toString());
				locationContainer.setVisibility(View.VISIBLE);
				locationText.setText(userLocation.name);
				locationRecycler.setVisibility(View.GONE);
				Log.i(TAG, "Place: " + place.getName());
			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				Status status = PlaceAutocomplete.getStatus(this, data);
				Log.i(TAG, status.getStatusMessage());
			}
		} else if (requestCode == twitterComposerRequestCode) {
			invokeNextRunnable();

		} else {
			if (requestCode == 140) {
				// Pass the activity result to the login button.
				twitterLoginButton.onActivityResult(requestCode, resultCode, data);
			}
			// Facebook login results must go through callbackManager to reach the callback
			// registered in onCreate.
			if(FacebookSdk.isFacebookRequestCode(requestCode)){
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
			Log.i(TAG,"Login Statues");
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		location = "";
		awaitingComment = "0";
		postTiming = "10";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		postImageView = (ImageView) findViewById(R.id.image);
		ViewGroup.LayoutParams params = postImageView.getLayoutParams();
		// The thumbnail is a square one fifth of the screen width; for example, a width of 1080
		// gives 216 by 216.
		params.width = Globals.ScreenWidth / 5;
		params.height = Globals.ScreenWidth / 5;
		postImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent startintent = new Intent(EditPostActivity.this, PhotoViewerActivity.class);
					// PhotoViewerActivity reads Globals.previewImage, so it is pointed at the post
					// image before the viewer starts.
					Globals.previewImage = Globals.postImage;
					startActivity(startintent);
				} catch (Exception e) {
					Log.e("HATA", "startIntent: " + e.getMessage());
				}
			}
		});
		
		Intent intent = getIntent();
		// Camera shots are copied into Globals.postImage here, before the preview and the
		// upload read it. Source events use 1 for camera and 2 for any other source.
		if(intent.getBooleanExtra("isCamera",false))
		{
			Globals.postImage=Globals.postImageFromCamera;
			Globals.sendEvent("Post","Create","Source",1);
		}
		else
		{
			Globals.sendEvent("Post","Create","Source",2);
		}
		
		findViewById(R.id.post_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				upload();
			}
		});
		facebookSwitch = (Switch) findViewById(R.id.FBSwitch);
		twitterSwitch = (Switch) findViewById(R.id.TWSwitch);
		// A click listener fires on every tap, including one that turns the switch off, so each
		// tap may start a Facebook login.
		facebookSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fbLoginAndTakePermission();
			}
		});
		// Only turning the switch on starts a Twitter login, through a click on the login button;
		// the login failure callback turns the switch back off.
		twitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					twitterLoginButton.performClick();
				}
			}
		});
		
		backButton = (ImageView) findViewById(R.id.back_Btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		fastCommentSwitch = (Switch) findViewById(R.id.fastCommentSwitch);
		fastCommentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The panel follows the switch, and switching off also clears any chosen time, so
				// upload then sends no post_timing.
				expandingLayout.invokeAnimation(fastCommentSwitch.isChecked());
				if (!fastCommentSwitch.isChecked()) {
					selectedTime = null;
					timePickerText.setText("Seçim yapılmadı.");
				}
				isFastCommentChecked = fastCommentSwitch.isChecked();
			}
		});
		
		expandingLayout = new ExpandingLayout((RelativeLayout) findViewById(R.id.expanding_layout), this);
		expandingLayout.maxHeight = 300;
		expandingLayout.animTime = 500;
		fastCommentButton = (Button) findViewById(R.id.pick_time_btn);
		fastCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This flips the flag and animates the panel. setChecked then fires the switch
				// listener, which animates again and copies the switch state back into the flag,
				// so both stay in step.
				isFastCommentChecked = !isFastCommentChecked;
				expandingLayout.invokeAnimation(isFastCommentChecked);
				fastCommentSwitch.setChecked(isFastCommentChecked);
			}
		});
		
		descriptionEdit = (EditText) findViewById(R.id.description_edit);
		descriptionEdit.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		locationText = (TextView) findViewById(R.id.location_container_text);
		locationText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		locationContainer = (RelativeLayout) findViewById(R.id.location_container);
		locationDisableButton=(Button)findViewById(R.id.location_disable_button);
		locationDisableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing userLocation means upload sends no location, and the suggestion list is
				// shown again.
				userLocation = null;
				locationContainer.setVisibility(View.GONE);
				locationRecycler.setVisibility(View.VISIBLE);
			}
		});
		headerText1 = (TextView) findViewById(R.id.text1);
		headerText1.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		headerText2 = (TextView) findViewById(R.id.text2);
		headerText2.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		headerText3 = (TextView) findViewById(R.id.text3);
		headerText3.setTypeface(Globals.getfont(this, Globals.fontType.bold));
		
		headerText4 = (TextView) findViewById(R.id.text4);
		headerText4.setTypeface(Globals.getfont(this, Globals.fontType.bold));
		
		headerText5 = (TextView) findViewById(R.id.text5);
		headerText5.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		headerText6 = (TextView) findViewById(R.id.text6);
		headerText6.setTypeface(Globals.getfont(this, Globals.fontType.bold));
		
		timingMessage = (TextView) findViewById(R.id.text7);
		timingMessage.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		facebookText = (TextView) findViewById(R.id.facebook_text);
		facebookText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		twitterText = (TextView) findViewById(R.id.twitter_text);
		twitterText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		moreInfoLayout = (RelativeLayout) findViewById(R.id.more_info_layout);
		moreInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreInfoDialog MIDDialog = new MoreInfoDialog(EditPostActivity.this);
				MIDDialog.setInfo(PopupMessage.chartWalkTitle, PopupMessage.chartWalkDescription, PopupMessage.chartWalkConfirm);
				MIDDialog.show();
			}
		});
		moreInfoLayoutForComment = (RelativeLayout) findViewById(R.id.more_info_layout_for_comment);
		moreInfoLayoutForComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreInfoDialog MIDDialog = new MoreInfoDialog(EditPostActivity.this);
				MIDDialog.setInfo(PopupMessage.fastCommentTitle, PopupMessage.fastCommentDescription, PopupMessage.fastCommentConfirm);
				MIDDialog.show();
			}
		});
		
		
		twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
		twitterLoginButton.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				Log.i(TAG, "success: Twitter login success");
				// The token and secret are only read into locals; the active session is fetched
				// again in postToTwitter.
				TwitterAuthToken authToken = result.data.getAuthToken();
				String token = authToken.token;
				String secret = authToken.secret;
			}
			
			@Override
			public void failure(TwitterException exception) {
				// Turning the switch back off keeps upload from queuing a Twitter step after a
				// failed login.
				twitterSwitch.setChecked(false);
				Log.i(TAG, "failure: Twitter login failure");
			}
		});
		
		pickTimeButton = (Button) findViewById(R.id.pick_time_btn);
		pickTimeButton.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		timePickerText = (TextView) findViewById(R.id.time_picker_text);
		timePickerText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		infoText = (TextView) findViewById(R.id.info_text_view);
		infoText.setTypeface(Globals.getfont(this, Globals.fontType.medium));
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so the screen opens without the description field's keyboard covering
		// it.
		imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
		timePicker = (NumberPicker) findViewById(R.id.time_picker);
		timePicker.setWrapSelectorWheel(false);
		// The picker starts with no range set; timingCallback fills it in when the server replies.
		setDividerColor(timePicker, Color.TRANSPARENT);
		
		postImageView.setImageBitmap(Globals.postImage);
		
		tagRecycler = (RecyclerView) findViewById(R.id.tag_recycler);
		locationRecycler = (RecyclerView) findViewById(R.id.location_recycler);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		locationRecycler.setLayoutManager(linearLayoutManager);
		
		
		// Tags are laid out four per row.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		tagRecycler.setLayoutManager(layoutManager);
		
		// Used by GetLocations to ask for likely current places.
		mPlaceClient = Places.getPlaceDetectionClient(this, null);
		
		Log.d(TAG, "Width: " + Globals.postImage.getWidth() + "" + "Height: " + Globals.postImage.getHeight());
		
		
		// Both requests run asynchronously; their callbacks may arrive in either order, and each
		// one updates only its own views.
		getTags();
		getTimingParameters();
		
		// The return value is not needed here; the call just asks for the permission when it is
		// missing, and suggestions load in onResume or after the grant.
		checkLocationPermission();
		
        // The Facebook SDK is initialized before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Create a callbackManager to handle the login responses.
        if (callbackManager == null)
			callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("Success", "Login");
				// A login that succeeds without publish_actions still turns the switch off, so
				// upload will not queue a Facebook step.
				if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
                    facebookSwitch.setChecked(false);
            }
			
			@Override
			public void onCancel() {
								facebookSwitch.setChecked(false);
			}
			
			@Override
			public void onError(FacebookException e) {
								facebookSwitch.setChecked(false);
			}
		});
}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MyUtils.isForegrounded = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the location request code is handled. An empty grantResults, as in an interrupted
		// request, falls through without loading suggestions.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						if (checkGPS())
							GetLocations();
					}
					
				}
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyUtils.isForegrounded = true;
		// Runs on every return to the screen, including the first start, so suggestions refresh,
		// for example after the user enables location in the settings opened by checkGPS.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (checkGPS())
				GetLocations();
		}
	}
	
	/**
	 * Opens the full-screen place search, whose result comes back in onActivityResult under
	 * placePickerRequestCode. If Play services are missing or need repair, the exception is
	 * swallowed and nothing opens.
	 */
	public void openPlacePicker() {
		
		Log.d(TAG, "openPlacePicker: Placepicker açılmalı");
		try {
			Intent intent =
					new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
							.build(this);
			startActivityForResult(intent, placePickerRequestCode);
		} catch (GooglePlayServicesRepairableException e) {
		
		} catch (GooglePlayServicesNotAvailableException e) {
		
		}
	}
	
	/**
	 * Receives the server upload result, the last step in postQueue. It closes the loading dialog
	 * and clears isUploading so upload can run again. On success, it reads response.id for the
	 * analytics events and opens MainActivity. On failure, it shows the server's "response" text,
	 * or the connection error dialog if the reply is not JSON.
	 */
	public void postCallback(String resp) {
		Log.i("postcallback", resp);
		myDialog.dismiss();
		isUploading = false;
		if (Globals.responseSuccessSituation(resp)) {
			String shareId = "";
			try {
				JSONObject response_part = new JSONObject(resp);
				JSONObject response = response_part.getJSONObject("response");
				shareId = response.getString("id");
				
				
			} catch (Exception e)
			{}
			
			// A non-null postTiming means upload sent post_timing, so the timer event is recorded
			// as well.
			if (postTiming != null) {
				Globals.sendEvent("Post", "Time On", "PostId", Integer.parseInt(shareId));
			}
			if(joinCompetition=="1")
				Globals.sendEvent("Post", "Send", "PostId", Integer.parseInt(shareId));
			Globals.sendEvent("Post", "Send","PostId",Integer.parseInt(shareId));
			Intent back = new Intent(this, MainActivity.class);
			startActivity(back);
		} else {
			try {
				JSONObject response_part = new JSONObject(resp);
				String sonuc = response_part.getString("response");
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Hata")
						.setMessage(sonuc)
						.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
							}
						})
						.create().show();
			} catch (JSONException e) {
				Globals.getInternetConnectionErrorDialog(this).show();
			}
		}
	}
	
	/**
	 * With a token that holds publish_actions, it encodes the bitmap as a quality-100 JPEG and
	 * posts it with the caption to me/photos. The completion callback runs for success and failure
	 * alike, and it starts the next queued step. Without that permission, it starts the login
	 * request instead of posting.
	 */
	public void postToFacebook(Bitmap bitmapImage, String desc) {
		if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
			ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
			final byte[] byte_arr = bitmapStream.toByteArray();
			
			
			GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/photos", null, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					invokeNextRunnable();
				}
			});
			Bundle params = request.getParameters();
			params.putByteArray("picture", byte_arr);
			params.putString("caption", desc.toString());
			request.setParameters(params);
			request.executeAsync();
		} else {
			Log.i(TAG, "You are not logged into Facebook or may not take permissions");
			fbLoginAndTakePermission();
		}
	}
	
	/**
	 * With an active Twitter session, it opens the composer with the image file and text, and the
	 * chain resumes in onActivityResult. With no session, or if building the intent throws, it
	 * advances at once, so Twitter is skipped and the upload still runs.
	 */
	public void postToTwitter(File imageFile, String desc) {
		try {
			final TwitterSession session = TwitterCore.getInstance().getSessionManager()
					.getActiveSession();
			if (null != session) {
				final Intent intent = new ComposerActivity.Builder(EditPostActivity.this)
						.session(session)
						.image(Uri.fromFile(imageFile))
						.text(desc)
						.createIntent();
				startActivityForResult(intent, 	twitterComposerRequestCode);
			} else {
				invokeNextRunnable();
			}
		} catch (Exception e) {
			Log.i("Twitter Post Exception", "postToTwitter: " + e.getMessage());
			invokeNextRunnable();
		}
	}
	
	public void removeTag(Tag tag) {
		for (int i = 0; i < selectedTags.size(); i++) {
			// Matches with == on tag_name, which is an identity comparison of the two String
			// objects.
			if (selectedTags.get(i).tag_name == tag.tag_name) {
				selectedTags.remove(i);
			}
		}
	}
	
	/**
	 * Lets the suggestion list set the chosen place; upload reads userLocation when it builds the
	 * parameters.
	 */
	public void setLocation(UserLocation location) {
		userLocation = location;
	}
	
	/**
	 * Builds a new adapter on every call rather than updating the old one, passing this activity
	 * to the adapter.
	 */
	public void setPlaces() {
		mLocationAdapter = new LocationRecyclerAdapter(userLocations, this, this);
		locationRecycler.setAdapter(mLocationAdapter);
	}
	
	/**
	 * The literal reply "failed" is ignored. Otherwise, each element of the "response" array
	 * becomes a Tag from its tag_name and id; for example, [{"tag_name":"a","id":"1"}] adds one
	 * Tag. The tags are appended to the list, not swapped in. A parse error stops the loop, keeps
	 * the tags read so far and leaves the grid without an adapter.
	 */
	public void tagCallback(String resp) {
		Log.i("tags", resp);
		if (!resp.equals("failed")) {
			try {
				JSONObject response_part = new JSONObject(resp);
				JSONArray arr = response_part.getJSONArray("response");
				for (int i = 0; i < arr.length(); i++) {
					String tag_name = ((JSONObject) (arr.get(i))).getString("tag_name");
					String id = ((JSONObject) (arr.get(i))).getString("id");
					Tag tag = new Tag(tag_name, id);
					tags.add(tag);
				}
				SubmitPostTagRecyclerAdapter adapter = new SubmitPostTagRecyclerAdapter(tags, this, this);
				tagRecycler.setAdapter(adapter);
			} catch (Exception ex) {
			
			}
		}
	}
	
	public void timingCallback(String resp) {
		if (Globals.responseSuccessSituation(resp)) {
			try {
				JSONObject response_part = new JSONObject(resp);
				JSONArray arr = response_part.getJSONArray("response");
				// Each server "time" string serves both as the value sent and as the label shown.
				final ArrayList<String> new_options = new ArrayList<>();
				final ArrayList<String> new_display_values = new ArrayList<>();
				for (int i = 0; i < arr.length(); i++) {
					String times = ((JSONObject) (arr.get(i))).getString("time");
					new_options.add(times);
					new_display_values.add(times);
				}
				// For a non-empty list, the range runs from 0 to size - 1; three times give rows 0
				// to 2. An empty list makes the maximum -1, which NumberPicker rejects, so the
				// empty catch runs after the message has been hidden.
				timingMessage.setVisibility(View.GONE);
				timeOptions = new_options;
				
				// The old labels are cleared first, so the picker never uses a label array sized
				// for a different range while the bounds change.
				timePicker.setDisplayedValues(null);
				timePicker.setMinValue(0);
				timePicker.setMaxValue(new_options.size() - 1);
				timePicker.setWrapSelectorWheel(false);
				timePicker.setDisplayedValues(new_display_values.toArray(new String[0]));
				
				// Moving to row 1 sets selectedTimeIndex to 1, selectedTime to the second time
				// string, and shows that string in timePickerText.
				timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						selectedTimeIndex = newVal;
						String displayedText = new_display_values.get(newVal);
						selectedTime = new_options.get(newVal);
						timePickerText.setText(displayedText);
					}
				});
				timePicker.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// During a drag, the parent is told not to intercept, so a scrolling
						// container does not take over the wheel's gesture.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (view.getParent() != null)
								view.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// Calls performClick on release, forwards every event to the picker
						// itself, and returns true to consume it.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							view.performClick();
						}
						
						view.onTouchEvent(event);
						return true;
						
					}
				});
				
				
				timePicker.setWrapSelectorWheel(false);
			} catch (Exception e)
			{}
			
			
		} else {
			// On failure, the server's "response" text is shown in the timing message in a fixed
			// color; a reply that is not JSON leaves the message as it was.
			try {
				JSONObject response_part = new JSONObject(resp);
				String text;
				text = response_part.getString("response");
				timingMessage.setText(text);
				timingMessage.setTextColor(0xFFF90074);
			} catch (Exception ex)
			{}
		}
		
	}
	
	/**
	 * Runs only while no upload is in progress. It shows the loading dialog, builds the request
	 * parameters from the switches and the chosen place, and queues the optional Facebook and
	 * Twitter steps ahead of the server upload. Then it starts the first step.
	 */
	public void upload() {
		if (!isUploading) {
			final LoadingDialog mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setText("Fotoğraf yükleniyor...");
			mLoadingDialog.show();
			myDialog = mLoadingDialog;
			isUploading = true;
			description = ((EditText) findViewById(R.id.description_edit)).getText().toString();
			//Tag list
			String tagStr = "";
			for (int i = 0; i < selectedTags.size(); i++) {
				tagStr += selectedTags.get(i).tag_name + " ";
			}
			// Tag names are added after a space, each followed by one; for example, "hi" with tags
			// "a" and "b" becomes "hi a b ".
			description += " " + tagStr;
			if (((Switch) findViewById(R.id.chartSwitch)).isChecked()) {
				joinCompetition = "1";
			} else {
				joinCompetition = "0";
			}
			if (((Switch) findViewById(R.id.fastCommentSwitch)).isChecked())
				awaitingComment = "1";
			else
				awaitingComment = "0";
			// selectedTime is null when the fast comment switch is off or no row was picked, and
			// in that case no post_timing is sent.
			postTiming = selectedTime;
			final File imageFile = convertImageToFile(Globals.postImage, "post_image.jpg");
			Globals.postImageFile = imageFile;
			final HashMap<String, Object> params = new HashMap<>();
			params.put("uye_id", Globals.selfUser.userID);
			params.put("aciklama", description);
			if (userLocation != null) {
				
				params.put("lat", Double.toString(userLocation.latitude));
				params.put("long", Double.toString(userLocation.longitude));
				params.put("lokasyon_adi", userLocation.name);
			}
			if (postTiming != null) {
				Insider.Instance.tagEvent("Timer_Start");
				params.put("post_timing", postTiming);
			}
			params.put("awaiting_comment", awaitingComment);
			Globals.postImageFile = imageFile;
			params.put("join_competition", joinCompetition);
			// The order is Facebook, then Twitter, then the server upload. Each step starts the
			// next when it finishes, so postCallback, which leaves for MainActivity, runs only
			// after the shares.
			postQueue=new LinkedList<>();
			final Runnable mainPostRunnable = new Runnable() {
				@Override
				public void run() {
					RequestManager.getInstance().MakeImagePostRequest("post/create", ReqType.POST, params, EditPostActivity.this, "postCallback", null);
				}
			};
			if (facebookSwitch.isChecked()) {
				Runnable facebookRunnable=new Runnable() {
					@Override
					public void run() {
						postToFacebook(Globals.postImage, description);
					}
				};
				postQueue.add(facebookRunnable);
			}
			if (twitterSwitch.isChecked()) {
				Runnable twitterRunnable=new Runnable() {
					@Override
					public void run() {
						postToTwitter(imageFile, description);
					}
				};
				postQueue.add(twitterRunnable);
			}
			
			postQueue.add(mainPostRunnable);
			// Starts the chain; the rest of the steps advance through the callbacks named above.
			invokeNextRunnable();
		}
	}
	
}
