package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Posts the user's photo, as base64 PNG under C.USER_AVATAR with the user's token, to the users
 * upload endpoint; the callback gets the image URL of the user the server answers with, or null
 * when the upload failed.
 */
public class UploadPhotoTask extends AsyncTask<String, Object, String> {

	private static final String TAG = "UploadPhotoTask";

	public interface UploadPhotoCallback {
		void onUploadPhoto(String imageUrl);
	}

	String url;
	String tokenKey;
	String token;
	Bitmap photo;
	UploadPhotoCallback callback;

	public UploadPhotoTask(Context context, Bitmap photo, UploadPhotoCallback callback) {
		url = C.SERVER_REGISTER_USER + C.SERVER_UPLOAD_PHOTO;
		// the token goes in the body under the key JsonHelper uses for the other POSTs
		if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
			tokenKey = C.FACEBOOK_TOKEN;
			token = PrefsManager.getFacebookAccessToken(context);
		} else {
			tokenKey = C.USER_TOKEN;
			token = PrefsManager.getUserToken(context);
		}
		this.photo = photo;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.v(TAG, "doInBackground");

		// Stays null unless the server answers 200 with a user that has an image.
		String imageUrl = null;

		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, png);

			JSONObject json = new JSONObject();
			json.put(tokenKey, token);
			json.put(C.USER_AVATAR, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

			Response response = ServerUtils.makeJsonRequestWithResponse(url, json.toString(),
					AppSingleton.getInstance().getHttpContext());
			Log.v(TAG, "Status: " + String.valueOf(response.getStatus()));

			if (!response.isError()) {
				imageUrl = new JSONObject(response.getBody()).getString(C.USER_IMAGE);
			}
		} catch (Exception e) {
			Utils.doLogException(e);
		}
		return imageUrl;
	}

	@Override
	protected void onPostExecute(String imageUrl) {
		if (callback != null) {
			callback.onUploadPhoto(imageUrl);
		}
	}
}
