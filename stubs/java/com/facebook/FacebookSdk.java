// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (sign-in), with only the
// members the app calls. The stand-in needs no set-up, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
