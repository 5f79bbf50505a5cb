/*
 * Shows a three-page tabbed dialog for camera, photo and video settings. onCreateView takes the
 * host MainActivity and its camera helper and copies the helper's scene, focus, antibanding, photo
 * size and video quality lists into fields. It also builds a CameraSettings for the current
 * camera. The getters return these fields, so they stay null until onCreateView has found both the
 * host and the helper. onResume attaches the pager adapter and the tabs. onPause restores the
 * immersive system UI, broadcasts an update intent and closes the dialog.
 */
package ru.zenvovex.videoreclite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoVideoActivity extends DialogFragment{
    /**
     * Host activity, cast in onCreateView; it stays null when there is no host, and onPause then
     * skips the broadcast.
     */
    public MainActivity mActivity;
	TabLayout tabLayout;
	
	/**
	 * Bundle key that getItem stores the one-based page number under.
	 */
	public static final String ARG_OBJECT = "TOTAL";
	
	Dialog mDialog;
	
    private ViewPager mViewPager;
    
    private ArrayList<SettingsHelper.SpinnerItem> mSceneList;
	private ArrayList<SettingsHelper.SpinnerItem> mFocusList;
	private ArrayList<SettingsHelper.SpinnerItem> mAntiList;
	private ArrayList<Size> sizePhotoList;
	private ArrayList<SettingsHelper.SpinnerItem> qualityList;
	
	public CameraSettings mCameraSettings;
	private CameraHelper mCameraHelper;
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.activity_generalsettings, container, false);
		
		mDialog=getDialog();
		mViewPager = rootView.findViewById(
                R.id.generalsettingspager);
		tabLayout=rootView.findViewById(R.id.tab_layout);
		
		mActivity=(MainActivity)getActivity();
		// With no host or no camera helper the dialog shows a message and dismisses early, leaving
		// every list and mCameraSettings null.
		if (mActivity==null){
			Toast.makeText(getActivity(),getString(R.string.camera_repeat),
					Toast.LENGTH_SHORT).show();
			dismiss();
			return rootView;
		}
		mCameraHelper=mActivity.getCameraHelper();
		if (mCameraHelper==null){
			Toast.makeText(getActivity(),getString(R.string.camera_repeat),
					Toast.LENGTH_SHORT).show();
			dismiss();
			return rootView;
		}
		
		//настройка для адаптеров
		mSceneList=mCameraHelper.getSceneModes();
		mFocusList=mCameraHelper.getAutoFocusModes();
		mAntiList=mCameraHelper.getAntibandingModes();
		sizePhotoList=mCameraHelper.getImageSizes();
		qualityList=mCameraHelper.getVideoQuality();
		
		mCameraSettings=new CameraSettings(mActivity,
				mActivity.mGeneralSettings.getCurrentCamera());
		
		return rootView;
		
	}
	
	public ArrayList<SettingsHelper.SpinnerItem> getSceneList(){
		return mSceneList;
	}
	
	public ArrayList<SettingsHelper.SpinnerItem> getFocusList(){
		return mFocusList;
	}
	
	public ArrayList<SettingsHelper.SpinnerItem> getAntibandingList(){
		return mAntiList;
	}
	
	public ArrayList<Size> getSizePhotoList(){
		return sizePhotoList;
	}
	
	public ArrayList<SettingsHelper.SpinnerItem> getQualityList(){
		return qualityList;
	}
	
	/**
	 * Reads mCameraHelper directly, so it is only usable after onCreateView found a helper.
	 */
	public boolean isStabilization(){
		return mCameraHelper.isStabilizationVideo();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog theme is picked from the app theme setting through a fresh GeneralSettings,
		// and it is set in onCreate so it applies before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, SettingsHelper.getCurrentTheme(
				SettingsHelper.GS_STYLE_DIALOG, new GeneralSettings(getContext().
				getApplicationContext()).getAppTheme()));
		
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.height=height-50;
		lp.width=width-400;
		
		mViewPager.setAdapter(new PVPagerAdapter(getChildFragmentManager()));
		
		tabLayout.addTab(tabLayout.newTab().setText("Tab 1"));
		tabLayout.addTab(tabLayout.newTab().setText("Tab 2"));
		tabLayout.addTab(tabLayout.newTab().setText("Tab 3"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// setupWithViewPager rebuilds the tab list from the adapter's page titles, so the icons
		// below go onto the rebuilt tabs at positions 0 to 2.
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo_camera);
		tabLayout.getTabAt(1).setIcon(R.drawable.ic_landscape);
		tabLayout.getTabAt(2).setIcon(R.drawable.ic_videocam);
	}
	
	@Override
    public void onPause() {
	    super.onPause();
	    
	    // Puts the host window back into sticky immersive full-screen mode after the dialog.
	    getActivity().getWindow().getDecorView().setSystemUiVisibility(
    			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
    			View.SYSTEM_UI_FLAG_FULLSCREEN | 
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    
	    if (mActivity!=null){
	    	mActivity.sendBroadcast(new Intent("ru.zenvovex.videorec.upd"));
	    }

		// Dismissing on pause means the dialog is closed, not restored, when the app goes to the
		// background.
		mDialog.dismiss();
	    
    }
	
	public class PVPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * Fragments cached by page position; getFragment returns null for a position whose page
		 * has not been created yet.
		 */
		SparseArray<Fragment> mFragment=new SparseArray<Fragment>();
		
		public PVPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position){
			Fragment fragment=null;
		    switch(position){
		    case 0:
		    		fragment=new CameraSettingsFragment();
		    		mFragment.put(position, fragment);
		    	break;
		    case 1:
					fragment=new PhotoSettingsFragment();
					mFragment.put(position, fragment);
				break;
		    case 2:
					fragment=new VideoSettingsFragment();
					mFragment.put(position, fragment);
		    	break;
		    }

            Bundle args = new Bundle();
            args.putInt(ARG_OBJECT, position + 1);
            return mFragment.get(position);
		    
		}

		@Override
		public int getCount() {
			return 3;
		}
		
		public Fragment getFragment(int position){
			return mFragment.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			// Titles come from string resources, with an empty title for any other position.
			CharSequence str="";
	        switch (position) {
		        case 0:
		            return getResources().getString(R.string.tab_camera);
		        case 1:
		        	return getResources().getString(R.string.tab_photo);
		        case 2: 
		        	return getResources().getString(R.string.tab_video);
	        }
	        return str;
		}
		
	}
}
