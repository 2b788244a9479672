/*
 * Keeps one process-wide instance, created on the first getInstance call, that holds an HTTP
 * context callers can read or replace, a shared Gson and a preferences helper built on first
 * request.
 */
package com.brarilin.letsbehonest.singleton;

import android.content.Context;

import com.brarilin.letsbehonest.helper.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AppSingleton {
    private static AppSingleton instance = null;

    HttpContext httpContext = new BasicHttpContext();
    Gson gson = new Gson();
    SharedPreferencesHelper preferencesHelper;

    protected AppSingleton() {

    }

    public static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public void setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * The helper is built from the context of the first caller only; later calls return that same
     * helper and ignore their context argument.
     */
    public SharedPreferencesHelper getSharedPreferencesHelper(Context context) {
        if (preferencesHelper == null)
            preferencesHelper = new SharedPreferencesHelper(context);
        return preferencesHelper;
    }

}
