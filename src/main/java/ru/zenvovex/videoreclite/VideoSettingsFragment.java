/*
 * Builds the video settings screen and writes each choice straight into mCameraSettings on the
 * fragment found under the tag "cameraSettings". On creation each widget is filled from the stored
 * values; after that its listener pushes changes at once. The file length is the exception: it is
 * read back only in onPause and raised to at least 10. If that fragment or its activity is
 * missing, a toast is shown and no view is returned, so every widget field stays null.
 */
package ru.zenvovex.videoreclite;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.zenvovex.videoreclite.SettingsHelper.SettingSpinnerAdapter;
import ru.zenvovex.videoreclite.SettingsHelper.SpinnerItem;

public class VideoSettingsFragment extends Fragment {
	
	private Spinner videoQualitySpinner;
	private ArrayList<SpinnerItem> qualityList;
    private ArrayList<SpinnerItem> formatList;
    private Spinner formatSpinner;
    private Switch stabSwitch;
    private RadioGroup rGroup;
    private TextView timeText;
    private EditText fileLen;
    
    private PhotoVideoActivity fragment;
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_video,
				container, false);
		// Looked up by tag and cast. Every listener below writes through this reference.
		fragment = (PhotoVideoActivity) getActivity().getSupportFragmentManager().findFragmentByTag("cameraSettings");

    	if (fragment == null || fragment.mActivity == null) {
    		Toast.makeText(getActivity(), getString(R.string.camera_repeat), Toast.LENGTH_SHORT).show();
    		// Returning null gives the fragment no UI.
    		rootView = null;
    	} 
    	else {    	
    		videoQualitySpinner = rootView.findViewById(R.id.qualitySpinner);
    		qualityList = fragment.getQualityList();
    		SettingSpinnerAdapter qualityAdapter = new SettingSpinnerAdapter(fragment.mActivity, R.layout.style_spinner_item, qualityList);
    		videoQualitySpinner.setAdapter(qualityAdapter);
    		videoQualitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

    			@Override
    			public void onItemSelected(AdapterView<?> parent,
    					View view, int position, long id) {
    				SpinnerItem mAttr = (SpinnerItem) parent.getSelectedItem(); 
    				fragment.mCameraSettings.setFileProfile(mAttr.getId());
    			}

    			@Override
    			public void onNothingSelected(
    					AdapterView<?> parent) {
    			}
    		});
    		// The selection is set after the listener, so Spinner's first selection callback
    		// writes the stored profile back. When no item matches, it writes the first item's id
    		// instead.
    		videoQualitySpinner.setSelection(getProfileSelection());
    		
            // create list of file format
            formatList = new ArrayList<SpinnerItem>();
            // Each format item's id is the MediaRecorder output-format constant, which the
            // listener stores as the file format.
            formatList.add(new SpinnerItem(MediaRecorder.OutputFormat.MPEG_4, -1, getString(R.string.mpeg4text)));
            formatList.add(new SpinnerItem(MediaRecorder.OutputFormat.THREE_GPP, -1, getString(R.string.gpptext)));
            formatSpinner = rootView.findViewById(R.id.formatSpinner);
            SettingSpinnerAdapter formatAdapter = new SettingSpinnerAdapter(fragment.mActivity, R.layout.style_spinner_item, formatList);
            formatSpinner.setAdapter(formatAdapter);
            if (fragment.mCameraSettings.getFileFormat() == MediaRecorder.OutputFormat.MPEG_4)
            	formatSpinner.setSelection(0);
            if (fragment.mCameraSettings.getFileFormat() == MediaRecorder.OutputFormat.THREE_GPP)
            	formatSpinner.setSelection(1);
            if (fragment.mCameraSettings.getFileFormat() == MediaRecorder.OutputFormat.WEBM)
            	formatSpinner.setSelection(2);
            
            formatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
    			@Override
    			public void onItemSelected(AdapterView<?> parent,
    					View view, int position, long id) {
    				SpinnerItem mAttr = (SpinnerItem) parent.getSelectedItem(); 
    				fragment.mCameraSettings.setFileFormat(mAttr.getId());
    			}

    			@Override
    			public void onNothingSelected(
    					AdapterView<?> parent) {
    			}
    		});    
            // create stabilization switch
            stabSwitch = rootView.findViewById(R.id.videostabCheck);
            // If the host reports no stabilization support, the switch is disabled and gets no
            // listener, so this screen never changes that setting.
            if (!fragment.isStabilization()) {
                stabSwitch.setEnabled(false);
            }
            else {
                stabSwitch.setChecked(fragment.mCameraSettings.isStabilization());
                stabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                    		boolean isChecked) {
                    	fragment.mCameraSettings.setStabilization(isChecked);
                    }
                });             
            }
            rGroup = rootView.findViewById(R.id.recordGroup);
            timeText = rootView.findViewById(R.id.vsetsizeText);
            // Limit type 0 means a time limit and 1 a size limit; the label above the length field
            // changes to match. Any other value leaves both radio buttons unchecked.
            if (fragment.mCameraSettings.getLimitType() == 0){
            	rGroup.check(R.id.radio_time);
            	timeText.setText(getString(R.string.vset_setlentext));
            }
            if (fragment.mCameraSettings.getLimitType() == 1){            
            	rGroup.check(R.id.radio_size);
            	timeText.setText(getString(R.string.vset_setsizetext));
            }
            rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Switching the limit type keeps the number in the length field, which is then
					// read under the new meaning.
					switch(group.getCheckedRadioButtonId()) {
					case R.id.radio_time:
						fragment.mCameraSettings.setLimitType(0);
						timeText.setText(getString(R.string.vset_setlentext));
						break;
					case R.id.radio_size:
						fragment.mCameraSettings.setLimitType(1);
						timeText.setText(getString(R.string.vset_setsizetext));
						break;						
					}
				}
			});
            fileLen = rootView.findViewById(R.id.filelenEdit); 
            // Shows the stored length. Edits are not saved until onPause.
            fileLen.setText(String.valueOf(fragment.mCameraSettings.getFileLength()));
    	}
    	return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// fileLen stays null when no view was created; a value that is no int changes nothing
		if (fileLen != null && !fileLen.getText().toString().trim().equals(""))
			try {
				// The value is clamped to at least 10: "5" is stored as 10, "30" as 30. Input that
				// is not a number throws and is ignored below.
				fragment.mCameraSettings.setFileLength((Integer
					.valueOf(fileLen.getText().toString()) >= 10) ? Integer.valueOf(fileLen
					.getText().toString()) : 10);
			} catch (NumberFormatException e) {
				// the stored value stays
			}
	}
	
    /**
     * Returns the position of the quality item whose id equals the stored profile, or 0 when none
     * matches. For example, a stored profile equal to the third item's id gives 2.
     */
    private int getProfileSelection() {
		int count = 0;
		for (SpinnerItem mAttr : qualityList) {
			if (mAttr.getId() == fragment.mCameraSettings.getFileProfile()) {
				return count;
			}
			count++;
		}
		return 0;
	}
}
