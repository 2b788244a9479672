/*
 * Sends a purchase to the server for validation. The constructor wraps the user's access token,
 * the purchase data and its signature into a JSON body, and doInBackground POSTs it with the
 * shared HTTP context. onPostExecute hands the result to an optional callback along with the sku
 * and purchase data, so the caller can match the reply to its purchase.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePaymentTask extends AsyncTask<String, Object, Response> {

	private static final String TAG = "ValidatePaymentTask";

	public interface ValidatePaymentCallBack {

		void onValidatePayment(String sku, String purchaseData,
				Response response);
	}

	ValidatePaymentCallBack callback;
	String url;
	String json;
	String sku;
	String purchaseData;
	String dataSignature;

	public ValidatePaymentTask(String sku, User mUser, String purchaseData,
			String dataSignature, ValidatePaymentCallBack callback) {
		// If building the JSON throws, the error is only logged and every field stays null, since
		// the assignments come after the puts; with a null callback the task then delivers
		// nothing.
		try {
			JSONObject json = new JSONObject();
			mUser.addAccessToken(json);

			json.put("data", purchaseData);
			json.put("signature", dataSignature);

			this.purchaseData = purchaseData;
			this.dataSignature = dataSignature;

			Log.d(TAG, "Confirmation JSON prepared");

			url = "https://api.server.example/api/v1/android_payment";
			this.json = json.toString();
			this.callback = callback;
			this.sku = sku;

		} catch (JSONException e) {
			Log.e(TAG, "ERROR FORMING JSON TO SEND TO LBH SERVER");
		}
	}

	// Send request to the server to validate the purchase.
	@Override
	protected Response doInBackground(String... params) {
		Log.v(TAG, "doInBackground");

		// Stays null when the request, or the status and body logging, throws; the callback
		// receives that null.
		Response response = null;

		try {
			response = ServerUtils.makeJsonRequestWithResponse(url, json,
					AppSingleton.getInstance().getHttpContext());

			Log.v(TAG, "Status: " + String.valueOf(response.getStatus()));
			Log.v(TAG, "Body: " + response.getBody());

		} catch (Exception e) {
			Utils.doLogException(e);
		}

		return response;
	}

	// Hands the server response to the callback.
	@Override
	protected void onPostExecute(Response response) {
		if (callback != null) {
			Log.v(TAG, "callback");
			callback.onValidatePayment(sku, purchaseData, response);
		}
	}

}
