/*
 * Runs the photo step inside MainActivity. initUi sets the action bar, registers this fragment for
 * back clicks, keeps the three views and attaches the click listeners. Taking a photo starts the
 * camera app for a result. onActivityResult shows the returned bitmap and passes it to
 * uploadPhoto. The UploadPhotoTask callback then either reports an error and leaves the user here,
 * or stores the image address and moves on to NewGameFragment.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.asynctask.UploadPhotoTask;
import com.brarilin.letsbehonest.listeners.OnBackClickedListener;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.CircularImageView;

/**
 * The profile photo screen shown after an account is created: a photo taken with the camera app
 * is shown round, uploaded and saved as the user's image, then the new-game screen follows. The
 * user may also go on without a photo. Back goes to the login screen.
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener, OnBackClickedListener {

	public static final String TAG = CameraFragment.class.getSimpleName();
	/**
	 * onActivityResult compares against this same value, so a result that carries any other
	 * request code goes to super and does nothing more.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	private CircularImageView mPhotoImageView;
	private Button mTakePhotoButton;
	private Button mSkipButton;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera, null);
		// initUi runs before the view is returned because onClick and onActivityResult use the
		// fields it sets.
		initUi(v);
		return v;
	}

	public CameraFragment() {
	}

	public static CameraFragment newInstance() {
		return new CameraFragment();
	}

	@Override
	public void initUi(View parent) {
		initActionBar(R.drawable.bg_main_dark, getString(R.string.camera_title), -1, true,
				C.FRAGMENT_CAMERA, true);
		// MainActivity hands the back click of fragment 1 to this listener
		((MainActivity) getActivity()).setOnBackClickedListener(this);

		mPhotoImageView = (CircularImageView) parent.findViewById(R.id.f_camera_iv_photo);
		mTakePhotoButton = (Button) parent.findViewById(R.id.f_camera_button_take_photo);
		mSkipButton = (Button) parent.findViewById(R.id.f_camera_button_skip);

		FontUtils.setTypeface100((TextView) parent.findViewById(R.id.f_camera_tv_text));
		FontUtils.setTypefaceHeavy(mTakePhotoButton, mSkipButton);
		initListeners();
	}

	@Override
	public void initListeners() {
		mTakePhotoButton.setOnClickListener(this);
		mSkipButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_camera_button_take_photo:
			Utils.playButtonClickSound(getActivity());
			// the camera app answers with a thumbnail in the "data" extra
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
			break;
		case R.id.f_camera_button_skip:
			Utils.playButtonClickSound(getActivity());
			((BaseActivity) getActivity()).showFragment(NewGameFragment.newInstance());
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or a null intent skips both the preview and the upload.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
			// No output location goes with the intent, so "data" holds only a small thumbnail
			// Bitmap.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			mPhotoImageView.setImageBitmap(photo);
			uploadPhoto(photo);
		}
	}

	private void uploadPhoto(Bitmap photo) {
		// The activity is captured now so that the callback still has it after a detach, when
		// getActivity would return null.
		final BaseActivity activity = (BaseActivity) getActivity();
		// Both branches of the callback end the progress that starts here.
		activity.onProgressStart(getString(R.string.camera_uploading));
		new UploadPhotoTask(activity, photo, new UploadPhotoTask.UploadPhotoCallback() {
			@Override
			public void onUploadPhoto(String imageUrl) {
				// TextUtils.isEmpty counts both a null and an empty address as a failed upload.
				if (TextUtils.isEmpty(imageUrl)) {
					// the user stays here to try again or to go on without a photo
					activity.onProgressFinish(activity.getString(R.string.camera_err_upload));
				} else {
					activity.onProgressFinish(null);
					PrefsManager.setStringValue(activity, C.PREFERENCE_USER_IMAGE, imageUrl);
					// The upload can end after the user has left this screen. The address is saved
					// first either way, but the screen changes only while the fragment is still
					// attached.
					if (isAdded()) {
						activity.showFragment(NewGameFragment.newInstance());
					}
				}
			}
		}).execute();
	}

	@Override
	public void onBackClicked() {
		((BaseActivity) getActivity()).showFragment(LoginFragment.newInstance());
	}
}
