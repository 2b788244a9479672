/*
 * Asks the server for the minimum supported Android app version and hands it to
 * GetVersionCallback. The whole response body is taken as the version string, without any parsing.
 * On failure the exception is logged locally and also sent to Crashlytics as a warning.
 */
package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.crashlytics.android.Crashlytics;

public class GetVersionTask extends AsyncTask<String, Object, String> {
    public static final String TAG = GetVersionTask.class.getSimpleName();

    Context context;
    String url;

    GetVersionCallback callback;
    String min_version;

    public GetVersionTask(Context context, GetVersionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.url = "https://game-server.example/api/v1/version/android";
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Log.d(TAG, "MIN VERSION IS " + result);
            // Set only after the request returns, so the callback gets null when the request
            // threw.
            min_version = result;
        } catch (Exception exception) {
            Utils.doLogException(exception);
            Crashlytics.log(Log.WARN, TAG, "Version check failed!");
            Crashlytics.logException(exception);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback must be non-null; it receives min_version rather than result.
        callback.onMinVersionGet(min_version);
    }

    public interface GetVersionCallback {
        void onMinVersionGet(String minVersion);
    }

}
