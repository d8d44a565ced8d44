/*
 * Wraps one static AsyncHttpClient to call the app's server. Each request gets a Basic
 * Authorization header and the logged-in user's token, then runs asynchronously. The public Make*
 * methods pick a request builder (plain GET, form POST, post with photo, profile picture, or
 * comment with optional picture) and attach a handler that returns the result by reflection. The
 * response body with :null rewritten, or the string "failed", goes to the String method named
 * methodName on target, and downloaded images go to imageTarget as a Bitmap. Relative paths are
 * joined to BASE_URL, while image downloads use the given URL as it is.
 */
package com.galnonia.isitok;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Fragments.ReqType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Map;

public class RequestManager {



  public static String BASE_URL = com.galnonia.isitok.Helpers.App.server("https://www.photoshare.example/");

	/**
	 * Every request shares this client; headers added to it stay on the client and are also sent
	 * with all later calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
  public static RequestManager instance;


	private final String TAG = "RequestManager";




	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static RequestManager getInstance()
	{
		if(instance == null)
		{
			instance = new RequestManager();
		}

		return instance;
	}

	private RequestManager()
	{

	}

  /**
   * Builds "Basic " followed by the Base64 of user:password without line breaks, the form that
   * HTTP Basic auth uses.
   */
  private String GetBase64AuthToken()
  {
    String auth = "<API_USERNAME>" + ":" + "<API_PASSWORD>";
    return "Basic " + Base64.encodeToString(auth.getBytes(),Base64.NO_WRAP);
  }


  /**
   * Requires Globals.selfUser to be set before any request is made.
   */
  private String GetToken()
  {
   return Globals.selfUser.token;
  }

  private void GetRequest(String url, Map<String,String> getParams, AsyncHttpResponseHandler responseHandler) {


      RequestParams params = new RequestParams();
      // The caller's map is modified in place: the token is added to it before it is copied into
      // the params.
      if(getParams != null) {
        getParams.put("token", GetToken());
        params = new RequestParams(getParams);
      }
      else
      {
        params.add("token", GetToken());
      }

      client.addHeader("Authorization",GetBase64AuthToken());
      client.get(getAbsoluteUrl(url), params, responseHandler);
      Log.i(TAG,"GetRequest: " + getAbsoluteUrl(url));

	}


  private void PostRequest(String url, Map<String,String> postParams, AsyncHttpResponseHandler responseHandler)
  {

    RequestParams params = new RequestParams(postParams);
    client.addHeader("Authorization",GetBase64AuthToken());
    // The token travels in the query string, while the fields go in the form body.
    client.post(getAbsoluteUrl(url) + "?token=" + GetToken(), params, responseHandler);
    Log.i(TAG,"PostRequest: " + getAbsoluteUrl(url));

  }

  private void PostImageRequest(String url, Map<String,Object> postParams, AsyncHttpResponseHandler responseHandler)
  {

    RequestParams params = new RequestParams();
    try {
      // String.valueOf turns a missing key into the text "null", so these two fields are sent even
      // when absent; the optional fields below are added only when present.
      params.add("aciklama", String.valueOf(postParams.get("aciklama")));
      params.add("uye_id", String.valueOf(postParams.get("uye_id")));
      Object lat = postParams.get("lat");
      Object lon = postParams.get("long");
      Object lokasyonad = postParams.get("lokasyon_adi");
      if(lat != null)
      {
        params.put("lat", String.valueOf(lat));
      }
      if(lon != null)
      {
        params.put("long", String.valueOf(lon));
      }
      if(lokasyonad != null)
      {
        params.put("lokasyon_adi", String.valueOf(lokasyonad));
      }
      Object postTiming = postParams.get("post_timing");
      if(postTiming != null)
      {
        params.put("post_timing", String.valueOf(postTiming));
      }
      Object awaitingComment = postParams.get("awaiting_comment");
      if(awaitingComment != null)
      {
        params.put("awaiting_comment", String.valueOf(awaitingComment));
      }
      Object joinCompetition = postParams.get("join_competition");
      if(joinCompetition != null) {
        params.put("join_competition", String.valueOf(joinCompetition));
      }
      // The photo comes from Globals.postImageFile, not from postParams. It is added last, so a
      // missing file still leaves every text field in the request.
      params.put("foto", Globals.postImageFile);
    }
    catch(Exception ex)
    {

    }
    client.addHeader("Authorization",GetBase64AuthToken());
    client.post(getAbsoluteUrl(url) + "?token=" + GetToken(), params, responseHandler);
    Log.i(TAG,"PostRequest: " + getAbsoluteUrl(url));

  }

  private void ProfilePictureRequest(String url, Map<String,Object> postParams, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    try {
      // A missing key or a non-File value fails here and the exception is swallowed; the request
      // then goes out with no form fields, only the token in the URL.
      File imageFile = (File)postParams.get("profile_picture");
      params.put("foto", imageFile);

    } catch (Exception ex) {

    }
    client.addHeader("Authorization", GetBase64AuthToken());
    client.post(getAbsoluteUrl(url) + "?token=" + GetToken(), params, responseHandler);
    Log.i(TAG, "PostRequest: " + getAbsoluteUrl(url));
  }

  private void commentImageRequest(String url, Map<String,Object> postParams, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    try {
      params.add("uye_id", String.valueOf(postParams.get("uye_id")));
      params.add("id", String.valueOf(postParams.get("id")));
      params.add("yorum", String.valueOf(postParams.get("yorum")));
      // containsKey means that a key present with a null value is still sent, as the text "null".
      if (postParams.containsKey("reply_comment_id"))
      {
        params.add("reply_comment_id", String.valueOf(postParams.get("reply_comment_id")));
      }
      if (postParams.containsKey("action_id"))
      {
        params.add("action_id", String.valueOf(postParams.get("action_id")));
      }
      // Added last: a key mapped to null or a missing file throws FileNotFoundException, and the
      // comment then goes without the "resim" part but with every field above.
      if (postParams.containsKey("comment_picture")) {
        File imageFile = (File) postParams.get("comment_picture");
        params.put("resim", imageFile);
      }
    }
    catch(Exception ex)
    {

    }
    client.addHeader("Authorization",GetBase64AuthToken());
    client.post(getAbsoluteUrl(url) + "?token=" + GetToken(), params, responseHandler);
    Log.i(TAG,"PostRequest: " + getAbsoluteUrl(url));

  }




	/**
	 * Plain concatenation with no slash inserted, so the separator has to come from BASE_URL or
	 * from relativeUrl.
	 */
	private static String getAbsoluteUrl(String relativeUrl)
	{
        return BASE_URL + relativeUrl;
	}

	/**
	 * Dispatches on reqType. GET uses only getParams, POST uses only postParams, IMAGE uses
	 * neither, and any other value sends nothing. target needs a public method named methodName
	 * that takes one String, and imageTarget needs one that takes a Bitmap. getMethod finds only
	 * public methods, and every reflection failure is swallowed, so a wrong name or signature
	 * silently drops the result.
	 */
	public void MakeRequest(final String url, ReqType reqType, Map<String, String> getParams, Map<String, String> postParams, final Object target, final String methodName, final Object imageTarget)
	{
    if(reqType == ReqType.GET) {
			GetRequest(url, getParams, new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

          Log.i(TAG, "GET Request Succeeded.");
          try {
            // Replacing :null with :"" turns {"name":null} into {"name":""} before the body
            // reaches the callback.
            target.getClass().getMethod(methodName, String.class).invoke(target,new String(responseBody).replaceAll(":null",":\"\""));
          } catch (Exception ex) {

          }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          try {
						Log.i(TAG,"GET Request failed " + url + " with error: " + (responseBody != null ? new String(responseBody) : "").replaceAll(":null",":\"\""));
            // Callbacks have to detect failure by the literal string "failed", because no status
            // code is passed to them.
            target.getClass().getMethod(methodName, String.class).invoke(target,"failed");
          } catch (Exception ex) {

          }

        }

        @Override
        public void onRetry(int retryNo) {
          // called when request is retried
          super.onRetry(retryNo);
          // This override only adds a log line to the client's own retry handling.
          Log.i(TAG, "GET request Retrying with url: " + url);
        }
      });
    }
    else if(reqType == ReqType.POST)
    {
      PostRequest(url, postParams, new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

          Log.i(TAG, "POST Request Succeeded.");
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,new String(responseBody).replaceAll(":null",":\"\""));
          } catch (Exception ex) {

          }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,"failed");
          } catch (Exception ex) {

          }

        }

        @Override
        public void onRetry(int retryNo) {
          // called when request is retried
          super.onRetry(retryNo);
          Log.i(TAG, "POST request Retrying with url: " + url);
        }
      });
    }
    else if(reqType == ReqType.IMAGE)
    {
      client.addHeader("Authorization",GetBase64AuthToken());
      // Unlike GET and POST, this url is not joined to BASE_URL. target must be a Context because
      // the handler needs one to create the file it downloads into.
      client.get(url, new FileAsyncHttpResponseHandler((Context) target) {
          @Override
          public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, java.io.File file) {
              // On failure imageTarget is never called.
              Log.e(TAG, "Fetch Image Error with URL: " + url);
          }

          @Override
          public void onSuccess(int statusCode, Header[] headers, java.io.File response) {
            try
            {
              // decodeFile returns null for data it cannot decode, and that null is still passed
              // to imageTarget.
              Bitmap bmp = BitmapFactory.decodeFile(response.getPath());
              imageTarget.getClass().getMethod(methodName,Bitmap.class).invoke(imageTarget,bmp);
            }
            catch(Exception ex)
            {

            }
          }
        });
    }
	}


  /**
   * Only POST is handled. postParams may hold non-String values such as numbers, which
   * PostImageRequest converts with String.valueOf.
   */
  public void MakeImagePostRequest(final String url, ReqType reqType, Map<String, Object> postParams, final Object target, final String methodName, final Object imageTarget)
  {
    if(reqType == ReqType.POST)
    {
      PostImageRequest(url, postParams, new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

          Log.i(TAG, "POST Request Succeeded.");
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,new String(responseBody).replaceAll(":null",":\"\""));
          } catch (Exception ex) {

          }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,"failed");
          } catch (Exception ex) {

          }

        }

        @Override
        public void onRetry(int retryNo) {
          // called when request is retried
          super.onRetry(retryNo);
          Log.i(TAG, "POST request Retrying with url: " + url);
        }
      });
    }

  }

  /**
   * Expects postParams to map profile_picture to a File; the result returns to target the same way
   * as in MakeRequest.
   */
  public void MakeProfilePictureChangeRequest(final String url, ReqType reqType, Map<String, Object> postParams, final Object target, final String methodName, final Object imageTarget)
  {
    if(reqType == ReqType.POST)
    {
      ProfilePictureRequest(url, postParams, new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

          Log.i(TAG, "POST Request Succeeded.");
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,new String(responseBody).replaceAll(":null",":\"\""));
          } catch (Exception ex) {

          }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,"failed");
          } catch (Exception ex) {

          }

        }

        @Override
        public void onRetry(int retryNo) {
          // called when request is retried
          super.onRetry(retryNo);
          Log.i(TAG, "POST request Retrying with url: " + url);
        }
      });
    }

  }

  /**
   * Returns results the same way as MakeRequest. postParams carries uye_id, id and yorum, plus the
   * optional reply_comment_id, action_id and comment_picture.
   */
  public void MakeImageCommentRequest(final String url, ReqType reqType, Map<String, Object> postParams, final Object target, final String methodName, final Object imageTarget)
  {
    if(reqType == ReqType.POST)
    {
      commentImageRequest(url, postParams, new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

          Log.i(TAG, "POST Request Succeeded.");
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,new String(responseBody).replaceAll(":null",":\"\""));
          } catch (Exception ex) {

          }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          try {
            target.getClass().getMethod(methodName, String.class).invoke(target,"failed");
          } catch (Exception ex) {

          }

        }

        @Override
        public void onRetry(int retryNo) {
          // called when request is retried
          super.onRetry(retryNo);
          Log.i(TAG, "POST request Retrying with url: " + url);
        }
      });
    }

  }

	
}
