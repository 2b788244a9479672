// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (app event
// analytics). The stand-in records nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
