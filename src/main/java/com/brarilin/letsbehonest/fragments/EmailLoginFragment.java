/*
 * Collects an email and password, checks that both are non-empty, and posts them as a JSON object
 * to the server through a background task. If a user is parsed from the reply, it saves the
 * credentials and opens the new-game screen. Otherwise it stays here and shows an error toast. The
 * task writes the parsed user into the inherited mUser field on the worker thread, and
 * onPostExecute reads that field on the UI thread to choose between the two outcomes.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the login by email form. If the login by email operation is successful, 
 * we show the new game screen. Otherwise we stay on the login fragment.
 *
 */
public class EmailLoginFragment extends BaseFragment implements View.OnClickListener
{
	private Button mBtnCancel, mBtnLogin;
	private EditText mETEmail, mETPass;
	@SuppressLint("InflateParams") @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflating with a null root means the container's layout params are not applied. initUi
		// must run before the view is returned so the buttons and fields are bound before any
		// click arrives.
		View v = inflater.inflate(R.layout.fragment_email_login, null);
		initUi(v);
		return v;
	}
	
	public static EmailLoginFragment newInstance()
	{
		return new EmailLoginFragment();
	}

	@Override public void initUi(View parent) 
	{
		initActionBar(R.drawable.bg_main_dark, getString(R.string.login), R.drawable.ic_settings_white, true, C.FRAGMENT_EMAILLOGIN, true);
		mBtnCancel = (Button) parent.findViewById(R.id.f_email_login_cancel);
		mBtnLogin = (Button) parent.findViewById(R.id.f_email_login_login);
		mETEmail = (EditText) parent.findViewById(R.id.f_email_login_et_email);
		mETPass = (EditText) parent.findViewById(R.id.f_email_login_et_password);
		FontUtils.setTypefaceHeavy(mBtnCancel, mBtnLogin);
		FontUtils.setTypeface300(mETEmail, mETPass);
		initListeners();
	}

	@Override public void initListeners()
	{
		mBtnCancel.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	@Override public void initData() { }

	@Override public void onClick(View v) 
	{ 
		// Runs before the switch, so the keyboard closes for both buttons and for any other view
		// routed here.
		hideKeyboard();
		switch(v.getId())
		{
		case R.id.f_email_login_cancel:
			Utils.playButtonClickSound(getActivity());
			((BaseActivity) getActivity()).showFragment(LoginFragment.newInstance());
			break;
		case R.id.f_email_login_login:
			Utils.playButtonClickSound(getActivity());
			serverLogin();
			break;
		}
	}
	
	/**
	 * Return the login json object as a string
	 */
	private String getEmailLoginJSON() throws JSONException
	{
		JSONObject obj = new JSONObject();
		// Text is sent exactly as typed, with no trimming.
		obj.put("email", mETEmail.getText().toString());
		obj.put("password", mETPass.getText().toString());
		return obj.toString();
	}
	
	/**
	 * Check if all fields are provided
	 */
	private boolean fieldsOk()
	{
		// TextUtils.isEmpty only rejects null or zero-length text, so a password of three spaces
		// passes this check.
		return !TextUtils.isEmpty(mETEmail.getText().toString()) && !TextUtils.isEmpty(mETPass.getText().toString());
	}
	private void serverLogin()
	{
		if(!fieldsOk())
			Utils.doToast(getActivity(), getString(R.string.err_fill_all_fields));
		else
		{
			try
			{
				// doInBackground reads params[0] as the URL and params[1] as the request body, so
				// this order must be kept.
				new LoginOperation().execute(new String[] {"https://letsbehonest.example/api/v1/sessions", getEmailLoginJSON()});
			}
			catch (Exception e)
			{
				// A failure while building the body is only logged; no request is sent and the
				// user gets no message.
				Utils.doLogException(e);
			}
		}
	}
	/**
	 * Performs the login by email 
	 *
	 */
	private class LoginOperation extends AsyncTask<String, Object, String>
	{
		@Override protected String doInBackground(String... params) 
		{
			// Stays empty if the request throws; onPostExecute does not read it.
			String result = "";
			try
			{
				result = ServerUtils.makeJsonRequest(params[0], params[1], ((MainActivity) getActivity()).getLocalContext());
				// The response carries the user credentials, so only its length is logged
				Utils.doLog("EMAIL LOGIN RESULT LENGTH " + (result != null ? result.length() : 0));
				JSONObject json = new JSONObject(result);
				// Assigned only after the reply parses as JSON, so an exception on an earlier line
				// leaves mUser as it was.
				mUser = ServerUtils.parseUserFromJSONObject(json);
				// Credentials are saved on the worker thread, before onPostExecute navigates away.
				PrefsManager.saveUserCredentials(mUser, getActivity());
			}
			catch (Exception e)
			{
				Utils.doLogException(e);
			}
			return result;
		}

		@Override protected void onPostExecute(String result) 
		{
			dismissProgress(getActivity(), "");
			// Success is decided by mUser alone; the returned string is not inspected.
			if(mUser != null)
			{
				// The fragment may have been detached while the request ran. If so, navigation is
				// skipped, and so is the error below.
				if(isAdded())
					((BaseActivity) getActivity()).showFragment(NewGameFragment.newInstance());
			}
			else if(isAdded())
				Utils.doToast(getActivity(), getString(R.string.err_no_account_found));
			super.onPostExecute(result);
		}
		
	}
}
