// Stand-in for the Facebook Android SDK's com.facebook.login.widget.LoginButton: a Button,
// inflatable from a layout, that signs in through the stand-in LoginManager when clicked. As in
// the SDK, a listener set with setOnClickListener is called too, before the sign-in.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {

    private OnClickListener mExternalOnClickListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExternalOnClickListener != null) {
                    mExternalOnClickListener.onClick(v);
                }
                LoginManager.getInstance().logIn();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mExternalOnClickListener = listener;
    }

    /**
     * The SDK signs in through an activity started from this fragment; the stand-in needs none.
     */
    public void setFragment(Fragment fragment) {
    }
}
