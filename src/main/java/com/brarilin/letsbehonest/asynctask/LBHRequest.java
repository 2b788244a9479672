/*
 * Base for the requests that LBHServerTask sends. Each subclass supplies its URL and builds an
 * OkHttp Request, while this class holds the user whose access token goes into the body. It also
 * counts how many times the request has been sent.
 */
package com.brarilin.letsbehonest.asynctask;

import com.brarilin.letsbehonest.data.User;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class LBHRequest {

    private static final String TAG = LBHRequest.class.getSimpleName();

    /**
     * Media type that subclasses use when creating JSON request bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final User user;

    // Request attempts
    private int attempts = 0;

    protected abstract String getURL();

    public LBHRequest(User user) {
        this.user = user;
    }

    protected void addToRequestBody(JSONObject jsonObject) throws JSONException {
        user.addAccessToken(jsonObject);
    }

    abstract public Request asRequest();

    /**
     * LBHServerTask calls this before each send, so the count includes the attempt that is in
     * flight.
     */
    public void incrementAttempts() {
        attempts += 1;
    }

    public int getAttempts() {
        return attempts;
    }

}
