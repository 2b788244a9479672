package com.brarilin.letsbehonest.data;

import java.net.HttpURLConnection;

/**
 * A server reply: HTTP status and body. Status stays 0 when the request failed before an answer.
 */
public class Response {

    private int mStatus;
    private String mBody;

    public Response() {
        super();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    /**
     * Anything but HTTP 200 is an error.
     */
    public boolean isError() {
        return mStatus != HttpURLConnection.HTTP_OK;
    }
}
