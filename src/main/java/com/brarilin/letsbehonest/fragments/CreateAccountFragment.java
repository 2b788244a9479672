/*
 * Shows a sign-up form and registers a new account with the server. A tap on the red button runs
 * createAccount, which checks the four fields locally and then hands the endpoint and a JSON body
 * to the CreateAccount background task. That task posts the body, parses the reply into mUser and
 * stores credentials and token through PrefsManager. Back on the main thread it either shows an
 * error and restores the button or moves on to the camera screen. Cancel returns to the login
 * screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.FragmentUtils;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GIFView;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Drawable passed to modifyForUnclicked both at setup and whenever a failed attempt restores
	 * the button, so the idle look stays the same.
	 */
	private static final int sCreateAccountButtonDrawableId = R.drawable.red_button;

	private EditText mETFirst;
	private EditText mETLast;
	private EditText mETEmail;
	private EditText mETPass;
	private Button mBtnCancel;
	private RelativeLayout mCreateAccountButton;
	private GIFView mCreateAccountGifView;
	private TextView mCreateAccountTextView;

	String globalEmail = null;
	String globalPassword = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_account, null);
		initUi(v);
		return v;
	}

	public CreateAccountFragment() {
	}

	public static CreateAccountFragment newInstance() {
		return new CreateAccountFragment();
	}

	@Override
	public void initUi(View parent) {
		initActionBar(R.drawable.bg_main_dark,
				getString(R.string.create_account), -1, true,
				C.FRAGMENT_CREATEACCOUNT, true);
		mETFirst = (EditText) parent.findViewById(R.id.f_create_account_et_first_name);
		mETLast = (EditText) parent.findViewById(R.id.f_create_account_et_last_name);
		mETEmail = (EditText) parent.findViewById(R.id.f_create_account_et_email);
		mETPass = (EditText) parent.findViewById(R.id.f_create_account_et_password);
		mBtnCancel = (Button) parent.findViewById(R.id.f_create_account_cancel);
		mCreateAccountButton = (RelativeLayout) parent.findViewById(
				R.id.f_create_account_rl_create_account_button);
		mCreateAccountGifView = (GIFView) 
				parent.findViewById(R.id.f_create_account_gifview_create_account);
		mCreateAccountTextView = (TextView)
				parent.findViewById(R.id.f_create_account_tv_create_account);

		FontUtils.setTypeface300(mETFirst, mETLast, mETEmail, mETPass);
		FontUtils.setTypefaceHeavy(mBtnCancel, mCreateAccountTextView);
		// The button starts in its unclicked form; createAccount switches it with
		// modifyForClicked, and the failure branches of onPostExecute call this same method to
		// undo that.
		FragmentUtils.modifyForUnclicked(mCreateAccountGifView, 
				mCreateAccountTextView, mCreateAccountButton, sCreateAccountButtonDrawableId);
		initListeners();
	}

	@Override
	public void initListeners() {
		mBtnCancel.setOnClickListener(this);
		mCreateAccountButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * TextUtils.isEmpty does not trim, so a field holding only spaces counts as filled here.
	 */
	private boolean fieldsOk() {
		return !TextUtils.isEmpty(mETFirst.getText().toString())
				&& !TextUtils.isEmpty(mETLast.getText().toString())
				&& !TextUtils.isEmpty(mETEmail.getText().toString())
				&& !TextUtils.isEmpty(mETPass.getText().toString());
	}

	private boolean passwordOk() {
		// Counts the characters currently in the password field: "abcd" (4) is rejected, "abcde"
		// (5) passes.
		return mETPass.length() >= 5;
	}

	/**
	 * Produces a body of the form
	 * {"user":{"first_name":..,"last_name":..,"email":..,"password":..}} from the current field
	 * text.
	 */
	private String getJSONRegisterString() throws JSONException {
		JSONObject body = new JSONObject();
		JSONObject userJson = new JSONObject();
		userJson.put("first_name", mETFirst.getText().toString());
		userJson.put("last_name", mETLast.getText().toString());
		userJson.put("email", mETEmail.getText().toString());
		userJson.put("password", mETPass.getText().toString());
		
		// The typed email and password are saved through PrefsManager here, before the request is
		// sent, so they are stored even when registration then fails.
		User userObj = new User();
		userObj.setEmail(mETEmail.getText().toString());
		userObj.setPassword(mETPass.getText().toString());
		PrefsManager.saveUserCredentials(userObj, getActivity());
		body.put("user", userJson);
		
		return body.toString();
	}

	/**
	 * Takes two string params, the endpoint URL at index 0 and the JSON body at index 1, and
	 * returns the raw server reply to onPostExecute.
	 */
	private class CreateAccount extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Starting from the empty string means that if the request throws before assigning,
			// onPostExecute still gets a non-null value to search.
			String result = "";
			try {
				result = ServerUtils.makeJsonRequest(params[0], params[1], 
						((MainActivity)getActivity()).getLocalContext());
				Utils.doLog("CREATE ACCOUNT RESULT RECEIVED");
				JSONObject json = new JSONObject(result);
				// mUser is set here on the worker thread and read again in onPostExecute, which
				// decides between error and navigation by whether it is null.
				mUser = ServerUtils.parseUserFromJSONObject(json);	
				PrefsManager.saveUserCredentials(mUser, getActivity());
				// The token is stored only when the parsed user actually carries one.
				if (mUser != null && mUser.getToken() != null) {
					PrefsManager.setUserToken(getActivity(), mUser.getToken());
				}
			} catch (Exception e) {
				Utils.doLogException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A taken email is recognised by this phrase inside the raw reply; isAdded guards the
			// getActivity and getString calls in case the fragment has left the screen.
			if (result.contains("has already been taken") && isAdded()) {
				Utils.doToast(getActivity(),
						getString(R.string.err_user_taken));
				FragmentUtils.modifyForUnclicked(mCreateAccountGifView,
						mCreateAccountTextView, mCreateAccountButton, 
						sCreateAccountButtonDrawableId);
			} else if (mUser == null && isAdded()) {
				// No account came back, as when the server could not be reached: the user may try
				// again
				Utils.doToast(getActivity(), getString(R.string.err_failed_to_create_account));
				FragmentUtils.modifyForUnclicked(mCreateAccountGifView,
						mCreateAccountTextView, mCreateAccountButton,
						sCreateAccountButtonDrawableId);
			}

			// Navigation depends only on mUser being non-null, not on which error branch above
			// ran.
			if (mUser != null) {
				if (isAdded()) {
					((BaseActivity) getActivity()).showFragment(CameraFragment
							.newInstance());
				}
			}
			super.onPostExecute(result);
		}

	}

	private void createAccount() {
		// Emptiness is checked before length, so an empty password gets the fill-all-fields
		// message rather than the short-password one.
		if (!fieldsOk()) {
			Utils.doToast(getActivity(), getString(R.string.err_fill_all_fields));
		} else if (!passwordOk()) {
			Utils.doToast(getActivity(), getString(R.string.err_short_pass));
		} else {
			globalEmail = mETEmail.getText().toString();
			globalPassword = mETPass.getText().toString();
			try {
				// The button is switched to its clicked form before the task starts; each failure
				// branch in onPostExecute switches it back.
				FragmentUtils.modifyForClicked(mCreateAccountGifView,
						mCreateAccountTextView, mCreateAccountButton);
				new CreateAccount().execute(new String[] {
						"https://server.example/api/v1/users",
						getJSONRegisterString() });
			} catch (JSONException e) {
				Utils.doLogException(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, including taps that match no case.
		hideKeyboard();
		switch (v.getId()) {
		
		case R.id.f_create_account_cancel:
			((BaseActivity) getActivity()).showFragment(LoginFragment
					.newInstance());
			break;
		case R.id.f_create_account_rl_create_account_button:
			createAccount();
			break;

		default:
			break;
		}

	}

	private String getLoginJSON(String email, String password)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", password);
		return json.toString();
	}
}
