/*
 * Fills the photo tab of the camera settings dialog and saves what the user changes there. It
 * finds the dialog by its tag and takes the size list and the CameraSettings from it. A size
 * choice is stored as soon as it is picked, while quality and interval are read from their text
 * fields and stored only when the fragment pauses. Without the dialog or its activity, the tab
 * shows a message and has no view.
 */
package ru.zenvovex.videoreclite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ru.zenvovex.videoreclite.SettingsHelper.SizeSpinnerAdapter;

public class PhotoSettingsFragment extends Fragment {

	private Spinner sizeSpinner;
	private ArrayList<Size> sizeList;
	private EditText qualityEdit;
	private EditText intervalEdit;

	private PhotoVideoActivity fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_photo,
				container, false);
		// The dialog is looked up through the activity's fragment manager under the tag that
		// MainActivity shows it with.
		fragment = (PhotoVideoActivity) getActivity().getSupportFragmentManager().findFragmentByTag("cameraSettings");

		if (fragment == null || fragment.mActivity == null) {
			Toast.makeText(getActivity(), getString(R.string.camera_repeat), Toast.LENGTH_SHORT).show();
			// Returning null leaves the fragment without a view and leaves all view fields null,
			// which onPause checks.
			rootView = null;
		}
		else {
			sizeSpinner = rootView.findViewById(R.id.photosizeSpinner);
			sizeList = fragment.getSizePhotoList();
			SizeSpinnerAdapter sizeAdapter = new SizeSpinnerAdapter(fragment.mActivity, R.layout.style_spinner_item, sizeList);
			sizeSpinner.setAdapter(sizeAdapter);
			// A stored size the camera does not list selects the first, largest size.
			int sizeIndex = sizeList.indexOf(fragment.mCameraSettings.getPhotoSize());
			sizeSpinner.setSelection(sizeIndex >= 0 ? sizeIndex : 0);
			sizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					// Stored at once, so the dialog's CameraSettings holds the new size before the
					// tab is left.
					fragment.mCameraSettings.setPhotoSize((Size) parent.getSelectedItem());
				}

				@Override
				public void onNothingSelected(
						AdapterView<?> parent) {
				}
			});

			qualityEdit = rootView.findViewById(R.id.photoqualityEdit);
			qualityEdit.setText(String.valueOf(fragment.mCameraSettings.getPhotoQuality()));
			intervalEdit = rootView.findViewById(R.id.photointervalEdit);
			intervalEdit.setText(String.valueOf(fragment.mCameraSettings.getPhotoInterval()));
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The fields stay null when no view was created; a blank field or a value that is no int
		// changes nothing, and a value out of range is brought to the nearest bound.
		try {
			// For quality, "500" becomes 100 and "0" becomes 1.
			if (qualityEdit != null && !qualityEdit.getText().toString().trim().equals(""))
				fragment.mCameraSettings.setPhotoQuality(Math.min(100, Math.max(1, Integer
					.valueOf(qualityEdit.getText().toString().trim()))));
		} catch (NumberFormatException e) {
			// the stored value stays
		}
		try {
			// Interval has only a lower bound: "0" becomes 1, and any larger int is kept.
			if (intervalEdit != null && !intervalEdit.getText().toString().trim().equals(""))
				fragment.mCameraSettings.setPhotoInterval(Math.max(1, Integer
					.valueOf(intervalEdit.getText().toString().trim())));
		} catch (NumberFormatException e) {
			// the stored value stays
		}
	}
}
