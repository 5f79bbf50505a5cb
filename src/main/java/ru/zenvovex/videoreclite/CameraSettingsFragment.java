/*
 * Builds the camera settings panel and ties each control to the shared settings object of a host
 * found by the tag "cameraSettings". onCreateView inflates the layout, shows only the white
 * balance rows the camera helper reports as supported, then fills three spinners (scene mode,
 * focus, anti-banding) from the host's lists. It selects the stored value in each spinner and
 * attaches listeners that write the picked id back to mCameraSettings. The exposure buttons step
 * the stored value within the helper's AE range. White balance buttons store a mode string and
 * send an update broadcast. The getCurrent helpers turn a stored id into a spinner position.
 */
package ru.zenvovex.videoreclite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// фрагмент настройки параметров камеры

public class CameraSettingsFragment extends Fragment {

    public static final String ARG_OBJECT = "CAMERA";

    /**
     * After any click, only the clicked button carries the panel background, because each listener
     * first clears all six.
     */
    private ImageButton awbAutoBotton, awbIncandescentButton, awbFluorescentButton, awbDaylightButton, awbCloudyButton, awbTwilightButton;
    private TextView awbTitle, expoEdit;
    /**
     * minExpo and maxExpo come from the helper's AE range and bound the plus and minus buttons.
     * expoStep is the denominator of the AE step and is the amount each click adds or subtracts; a
     * step of 1/3 gives 3.
     */
    private int minExpo, maxExpo, expoStep;
    private Button plusButton, minusButton;
    /**
     * These are the rows that hold the white balance buttons, and setAwbVisible hides or shows
     * them according to camera support.
     */
    private LinearLayout wbal, wbil, wbfl, wbdl, wbcl, wbtl;

    private Spinner modesSpinner, focusSpinner, antibandSpinner;
    /**
     * The lists are kept as fields because the getCurrent helpers search them, so each must be
     * assigned before its spinner's setSelection call.
     */
    private ArrayList<SettingsHelper.SpinnerItem> mSceneList;
    private ArrayList<SettingsHelper.SpinnerItem> mFocusList;
    private ArrayList<SettingsHelper.SpinnerItem> mAntiList;

    /**
     * Every listener reads and writes fragment.mCameraSettings through this reference, so it must
     * be set before any listener can fire.
     */
    private PhotoVideoActivity fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false, so the container attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.layout_camera, container, false);

        // The settings host is found by tag, not passed in. When no fragment has that tag, or it has
        // no activity, a toast is shown and no view is returned, so none of the fields below get set.
        fragment = (PhotoVideoActivity) getActivity().getSupportFragmentManager().findFragmentByTag("cameraSettings");

        if (fragment == null || fragment.mActivity == null) {
            Toast.makeText(getActivity(), getString(R.string.camera_repeat), Toast.LENGTH_SHORT).show();
            // With a null view, none of the listeners below are registered and the panel shows
            // nothing.
            rootView = null;
        } else {

            // режимы
            modesSpinner = rootView.findViewById(R.id.camsceneSpinner);

            // баланс белого
            awbAutoBotton = rootView.findViewById(R.id.awbautobutton);
            awbIncandescentButton = rootView.findViewById(R.id.awbincandescentbutton);
            awbFluorescentButton = rootView.findViewById(R.id.awbfluorescentbutton);
            awbDaylightButton = rootView.findViewById(R.id.awbdaylightbutton);
            awbCloudyButton = rootView.findViewById(R.id.awbcloudybutton);
            awbTwilightButton = rootView.findViewById(R.id.awbtwilightbutton);
            awbTitle = rootView.findViewById(R.id.awbtext);

            // экспозиция
            expoEdit = rootView.findViewById(R.id.expoEdit);
            minusButton = rootView.findViewById(R.id.minusbutton);
            plusButton = rootView.findViewById(R.id.plusbutton);

            // мерцание
            antibandSpinner = rootView.findViewById(R.id.camantiSpinner);

            wbal = rootView.findViewById(R.id.wba_layout);
            wbil = rootView.findViewById(R.id.wbi_layout);
            wbfl = rootView.findViewById(R.id.wbf_layout);
            wbdl = rootView.findViewById(R.id.wbd_layout);
            wbcl = rootView.findViewById(R.id.wbc_layout);
            wbtl = rootView.findViewById(R.id.wbt_layout);
            // setAwbVisible reads the six row fields, so it must run after they are bound just
            // above.
            setAwbVisible(fragment.mActivity.getCameraHelper());

            // режимы
            mSceneList = fragment.getSceneList();

            modesSpinner.setAdapter(new SettingsHelper.SettingSpinnerAdapter(getActivity(), R.layout.style_spinner_item, mSceneList));
            // The stored scene id is turned into a position by a linear search, and an id missing
            // from the list selects position 0.
            modesSpinner.setSelection(getCurrentSceneMode(fragment.mCameraSettings.getSceneMode()));
            modesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item's id, not its position, is stored. No broadcast is sent here,
                    // unlike the white balance buttons.
                    SettingsHelper.SpinnerItem mAttr = (SettingsHelper.SpinnerItem) parent.getSelectedItem();
                    fragment.mCameraSettings.setSceneMode(mAttr.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // фокус
            focusSpinner = rootView.findViewById(R.id.focusSpinner);

            mFocusList = fragment.getFocusList();

            focusSpinner.setAdapter(new SettingsHelper.SettingSpinnerAdapter(getActivity(), R.layout.style_spinner_item, mFocusList));
            focusSpinner.setSelection(getCurrentFocus(fragment.mCameraSettings.getAutoFocus()));
            focusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsHelper.SpinnerItem mAttr = (SettingsHelper.SpinnerItem) parent.getSelectedItem();
                    fragment.mCameraSettings.setAutoFocus(mAttr.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // выдержка
            Range<Integer> range = fragment.mActivity.getCameraHelper().getAERange();
            minExpo = range.getLower();
            maxExpo = range.getUpper();
            // Only the denominator of the AE step is used, as a whole number of units per click.
            expoStep = fragment.mActivity.getCameraHelper().getAEStep().getDenominator();

            // The stored value is shown unchanged, and this text is refreshed only by the two
            // buttons below.
            expoEdit.setText(String.valueOf(fragment.mCameraSettings.getExposition()));
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is kept within the range. For example, with minExpo -6 and
                    // expoStep 3, the value -5 becomes -6.
                    if (fragment.mCameraSettings.getExposition() > minExpo) {
                        fragment.mCameraSettings.setExposition(Math.max(minExpo, fragment.mCameraSettings.getExposition() - expoStep));
                        expoEdit.setText(String.valueOf(fragment.mCameraSettings.getExposition()));
                    }
                }
            });
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upper bound is kept the same way.
                    if (fragment.mCameraSettings.getExposition() < maxExpo) {
                        // Example: with maxExpo 6 and expoStep 3, the value 5 becomes min(6, 8) =
                        // 6.
                        fragment.mCameraSettings.setExposition(Math.min(maxExpo, fragment.mCameraSettings.getExposition() + expoStep));
                        expoEdit.setText(String.valueOf(fragment.mCameraSettings.getExposition()));
                    }
                }
            });

            // мерцание
            mAntiList = fragment.getAntibandingList();

            // This adapter takes the host's mActivity as its context, while the other two spinners
            // take getActivity().
            antibandSpinner.setAdapter(new SettingsHelper.SettingSpinnerAdapter(fragment.mActivity, R.layout.style_spinner_item, mAntiList));
            antibandSpinner.setSelection(getCurrentBanding(fragment.mCameraSettings.getAntiBanding()));
            antibandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsHelper.SpinnerItem mAttr = (SettingsHelper.SpinnerItem) parent.getSelectedItem();
                    fragment.mCameraSettings.setAntiBanding(mAttr.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Each white balance listener follows the same order: clear all six backgrounds,
            // highlight the clicked button, set the title, store the mode, then broadcast. A mode
            // string changed here must also be changed in the restoring switch below and in
            // setAwbVisible.
            awbAutoBotton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbAutoBotton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_auto));
                    // The mode is stored before the broadcast, so receivers of
                    // "ru.zenvovex.videorec.upd" read the new value.
                    fragment.mCameraSettings.setAwbMode("auto");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            awbIncandescentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbIncandescentButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_incandescent));
                    fragment.mCameraSettings.setAwbMode("incandescent");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            awbFluorescentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbFluorescentButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_fluorescent));
                    fragment.mCameraSettings.setAwbMode("fluorescent");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            awbDaylightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbDaylightButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_daylight));
                    fragment.mCameraSettings.setAwbMode("daylight");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            awbCloudyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbCloudyButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_cloudy));
                    // The stored string is "cloudy-daylight" while the title uses wb_cloudy, and
                    // the restoring switch and setAwbVisible match that same string.
                    fragment.mCameraSettings.setAwbMode("cloudy-daylight");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            awbTwilightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awbAutoBotton.setBackground(null);
                    awbIncandescentButton.setBackground(null);
                    awbFluorescentButton.setBackground(null);
                    awbDaylightButton.setBackground(null);
                    awbCloudyButton.setBackground(null);
                    awbTwilightButton.setBackground(null);
                    awbTwilightButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_twilight));
                    fragment.mCameraSettings.setAwbMode("twilight");
                    fragment.mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
                }
            });

            // This restores the highlight from the stored mode without clearing any background
            // first. A mode that matches no case leaves every button unhighlighted and awbTitle
            // with its layout text.
            switch (fragment.mCameraSettings.getAwbMode()) {
                case "auto":
                    awbAutoBotton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_auto));
                    break;

                case "incandescent":
                    awbIncandescentButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_incandescent));
                    break;

                case "fluorescent":
                    awbFluorescentButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_fluorescent));
                    break;

                case "daylight":
                    awbDaylightButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_daylight));
                    break;

                case "cloudy-daylight":
                    awbCloudyButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_cloudy));
                    break;

                case "twilight":
                    awbTwilightButton.setBackground(getResources().getDrawable(R.drawable.background_panel_buttons, getActivity().getTheme()));
                    awbTitle.setText(getString(R.string.wb_title) + " -> " + getString(R.string.wb_twilight));
                    break;

                default:
                    break;

            }
        }
        // This is null when the host lookup failed above.
        return rootView;
    }

    // какие режимы поддерживаются
    private void setAwbVisible(CameraHelper mCameraHelper) {
        List<String> supportawb = mCameraHelper.getAwbModes();

        // по умолчанию, прячем всё и управляем этим дальше...
        wbal.setVisibility(View.GONE);
        wbil.setVisibility(View.GONE);
        wbfl.setVisibility(View.GONE);
        wbdl.setVisibility(View.GONE);
        wbcl.setVisibility(View.GONE);
        wbtl.setVisibility(View.GONE);

        for (String awb : supportawb) {
            switch (awb) {

                case "auto":
                    wbal.setVisibility(View.VISIBLE);
                    break;

                case "incandescent":
                    wbil.setVisibility(View.VISIBLE);
                    break;

                case "fluorescent":
                    wbfl.setVisibility(View.VISIBLE);
                    break;

                case "daylight":
                    wbdl.setVisibility(View.VISIBLE);
                    break;

                case "cloudy-daylight":
                    wbcl.setVisibility(View.VISIBLE);
                    break;

                case "twilight":
                    wbtl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // режимы
    private int getCurrentSceneMode(int mId) {
        // The search returns the first match. For example, with ids [0, 2, 5], mId 5 gives
        // position 2, while mId 7 or an empty list gives 0.
        int index = 0;
        for (SettingsHelper.SpinnerItem item : mSceneList) {
            if (item.getId() == mId)
                return index;
            index++;

        }
        return 0;
    }

    /**
     * This uses the same first-match search over mFocusList, falling back to 0.
     */
    private int getCurrentFocus(int mId) {
        int index = 0;
        for (SettingsHelper.SpinnerItem item : mFocusList) {
            if (item.getId() == mId)
                return index;
            index++;

        }
        return 0;
    }

    /**
     * This uses the same first-match search over mAntiList, falling back to 0.
     */
    private int getCurrentBanding(int mId) {
        int index = 0;
        for (SettingsHelper.SpinnerItem item : mAntiList) {
            if (item.getId() == mId)
                return index;
            index++;

        }
        return 0;
    }
}
