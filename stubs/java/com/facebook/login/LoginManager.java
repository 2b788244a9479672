// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (sign-in), with the
// members the app calls and logIn(), which the stand-in LoginButton uses. Signing in makes a
// fresh random access token on this device, with no network: it becomes the current AccessToken
// and the registered callback gets onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.UUID;

public class LoginManager {

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logIn() {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""));
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
