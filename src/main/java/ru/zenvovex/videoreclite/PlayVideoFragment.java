/*
 * Plays recorded videos from the configured video folder in a dialog and overlays GPS track data
 * that follows the playback second. onCreateView loads the file list, finds the index of the
 * requested file and reads that file's track points. Playback starts only when the TextureView
 * surface exists. There a MediaPlayer is created and startPlay prepares it, and onPrepared starts
 * it along with a one-second timer task. The timer drives the seek bar, the time and speed overlay
 * and the auto-hiding of the controls. The Next button, the Prev button and the completion handler
 * all reset the player, move pos, reload the track data and call startPlay again. onPause releases
 * everything and dismisses.
 */
package ru.zenvovex.videoreclite;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoFragment extends DialogFragment implements
MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
TextureView.SurfaceTextureListener{
	
	private Dialog mDialog;
	
	private TextureView mTextureView;
	private MediaPlayer mediaPlayer;
	private String mVideoFile;
	private Surface mSurface;
	
	/**
	 * Timer ticks since the last user interaction; every control resets it to 0.
	 */
	private int count=0;
	private SeekBar mSeekBar;
	private ImageButton mPlayButton;
	private ImageButton mNextButton;
	private ImageButton mPrevButton;
	private ArrayList<File> mFileArrayList;
	/**
	 * pos indexes mFileArrayList; mTimerCount is the current playback second and is used as the
	 * index into mTrackPoints.
	 */
	private int pos=0, mTimerCount=0;
	private ArrayList<TrackService.TrackPoint> mTrackPoints;
	
	
	private TextView speedCount;
	private TextView speedMetric;
	private TextView timeRecord;
	private TextView streetText;
	private TextView startText;
	private TextView endText;
	
	private Timer mTimer;
	private PlayTimerTask mTimerTask;
	

	private boolean isSeek=false; 
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.layout_player, container, false);
		Bundle args=getArguments();
		mDialog=getDialog();
		
		mFileArrayList=CameraHelper.getFileList(((MainActivity)getActivity()).
				mGeneralSettings.getVideoFolder());
		// After the list is reversed, Next steps pos toward index 0 and Prev steps it toward the
		// end of the list.
		Collections.reverse(mFileArrayList);
		
		mSeekBar=rootView.findViewById(R.id.seekvideoBar);
		mPlayButton=rootView.findViewById(R.id.playButton);
		mNextButton=rootView.findViewById(R.id.nextButton);
		mPrevButton=rootView.findViewById(R.id.prevButton);
		
		mTextureView=rootView.findViewById(R.id.videoplaytexture);
		mTextureView.setSurfaceTextureListener(this);
		
		speedCount=rootView.findViewById(R.id.playSpeedView);
		speedMetric=rootView.findViewById(R.id.playSpeedMetric);
		timeRecord=rootView.findViewById(R.id.playtimeText);
		streetText=rootView.findViewById(R.id.playstreetText);
		startText=rootView.findViewById(R.id.currentpositiontext);
		endText=rootView.findViewById(R.id.endpositiontext);
		
		
		Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"digital.ttf");
		speedCount.setTypeface(mTypeface);
		speedMetric.setTypeface(mTypeface);
		speedCount.setText("0");
		
		if (args!=null){
			mVideoFile=args.getString("filename", "");
			if (mVideoFile.equals("")){
				dismiss();
			}
			// Keeps the last matching index, and if no path matches, pos stays 0.
			for(int i=0; i<mFileArrayList.size(); i++){
				if (mFileArrayList.get(i).getAbsolutePath().equals(mVideoFile)){
					pos=i;
				}
			}
		} else{
			dismiss();
		}
		// Column 2 of the first cursor row holds the track points as JSON; with no row
		// mTrackPoints stays null and no overlay is drawn.
		Cursor cr=TrackService.getData(getContext(), mVideoFile);
	    if (cr != null && cr.moveToFirst()) {
	    	
	    	mTrackPoints=TrackService.fromJson(cr.getString(2));
	    }		
	    if (cr != null) cr.close();
		
	    // Controls start hidden; tapping the video shows them and restarts the idle count.
	    mPlayButton.setVisibility(View.INVISIBLE);
	    mNextButton.setVisibility(View.INVISIBLE);
	    mPrevButton.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    startText.setVisibility(View.INVISIBLE);
	    endText.setVisibility(View.INVISIBLE);
	    
	    mTextureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				count=0;
				mPlayButton.setVisibility(View.VISIBLE);
			    mNextButton.setVisibility(View.VISIBLE);
			    mPrevButton.setVisibility(View.VISIBLE);
			    mSeekBar.setVisibility(View.VISIBLE);
			    startText.setVisibility(View.VISIBLE);
			    endText.setVisibility(View.VISIBLE);
			}
		});
	    
	    mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				count=0;
				// Toggles playback and swaps the button icon to match the new state.
				if (mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					mPlayButton.setBackground(getActivity().getDrawable(R.drawable.ic_action_play));
				}else{
					mediaPlayer.start();
					mPlayButton.setBackground(getActivity().getDrawable(R.drawable.ic_action_pause));
				}
			}
		});
	    
	    mSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Only user drags seek. Progress is in whole seconds and the player seeks
                        // one second ahead, so progress 5 seeks to 6000 ms and the overlay index
                        // becomes 5.
                        if (fromUser) {
                        	mTimerCount=progress;
                        	count=0;
                        	setCurTime();
                        	mediaPlayer.seekTo(progress*1000+1000);
                            mSeekBar.setProgress(progress);
                        }
                    }
                }
                );
	    
	    mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				count=0;
				// The timer is cancelled and nulled so that onPrepared, which only schedules when
				// mTimer is null, starts a fresh one. reset() returns the player to the idle state
				// that setDataSource needs.
				if (pos!=0){
					if (mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					if (mTimer!=null){
						mTimer.cancel();
						mTimer=null;
						mTimerTask.cancel();
						mTimerTask=null;
					}
					mediaPlayer.reset();
					pos--;
					mVideoFile=mFileArrayList.get(pos).getAbsolutePath();
					Cursor cr=TrackService.getData(getContext(), mVideoFile);
				    if (cr.moveToFirst()) {
				    	
				    	mTrackPoints=TrackService.fromJson(cr.getString(2));
				    }
				    cr.close();
				    mSeekBar.setProgress(0);
				    mTimerCount=0;
					try {
						startPlay();
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.dlg_nofiles_text), Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				count=0;
				// Stops at the last index, the end of the reversed list.
				if (pos<mFileArrayList.size()-1){
					if (mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					if (mTimer!=null){
						mTimer.cancel();
						mTimer=null;
						mTimerTask.cancel();
						mTimerTask=null;
					}
					mediaPlayer.reset();
					pos++;
					mVideoFile=mFileArrayList.get(pos).getAbsolutePath();
					Cursor cr=TrackService.getData(getContext(), mVideoFile);
				    if (cr.moveToFirst()) {
				    	mTrackPoints=TrackService.fromJson(cr.getString(2));
				    }
				    cr.close();
				    mSeekBar.setProgress(0);
				    mTimerCount=0;
					try {
						startPlay();
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
					}
				}
				else{
					Toast.makeText(getActivity(), getString(R.string.dlg_nofiles_text), Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
		return rootView;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    getActivity().getWindow().getDecorView().setSystemUiVisibility(
	    		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
	    		View.SYSTEM_UI_FLAG_FULLSCREEN | 
	    		View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
	    		View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
	    		View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
	    		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    // Cancels the timer and releases the player before dismissing, so no tick touches a
	    // released player.
	    if (mTimer!=null){
	    	mTimer.cancel();
	    	mTimer=null;
	    }
	    
	    if (mediaPlayer!=null){
	    	mediaPlayer.release();
	    	mediaPlayer=null;
	    }
	    
	    mTrackPoints=null;

		mDialog.dismiss();
	    
    }
	
	
	/**
	 * Runs on the Timer thread and posts its work to the UI thread because it touches views and
	 * the player.
	 */
	private class PlayTimerTask extends TimerTask{
	    @Override
	    public void run(){
	    	getActivity().runOnUiThread(new Runnable() {
                public void run() {
                	if (mediaPlayer!=null){
                		if (mediaPlayer.isPlaying()){
                			// Position in milliseconds divided down to whole seconds, so 12500 ms
                			// gives 12.
                			mTimerCount=mediaPlayer.getCurrentPosition()/1000;
                			mSeekBar.setProgress(mTimerCount);
                			setCurTime();
                    	}
                		// Ticks count even while paused; with the 1000 ms period, count reaches 5
                		// about five seconds after the last touch.
                		count++;
                		// hide the playback controls after a few seconds without interaction
                		if (count>4){
		                    mPlayButton.setVisibility(View.INVISIBLE);
		                    mNextButton.setVisibility(View.INVISIBLE);
		                    mPrevButton.setVisibility(View.INVISIBLE);
		                    mSeekBar.setVisibility(View.INVISIBLE);
		                    startText.setVisibility(View.INVISIBLE);
		                    endText.setVisibility(View.INVISIBLE);
		                }
            		}
                }
            });
	    }
	}
	
	/**
	 * Needs a player in the idle state (new or reset) and mSurface already set. prepare() runs
	 * synchronously and throws on failure, and every caller catches that and dismisses.
	 */
	private void startPlay() throws Exception{
		mediaPlayer.setDataSource(mVideoFile);
        mediaPlayer.setSurface(mSurface);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.d(MainActivity.LOG_TAG, "prepare media player");
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.prepare();
        
        // Seek bar range is the duration in whole seconds, matching the per-second progress
        // updates.
        mSeekBar.setMax(mediaPlayer.getDuration()/1000);
        SimpleDateFormat sdf;
        String strDate;
    	// Below one hour the pattern is "mm:ss", so 754000 ms shows as "12:34". The UTC zone makes
    	// the duration format as elapsed time with no local offset.
    	if (mediaPlayer.getDuration()<3600000){
    		sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
    	}else{
    		sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    	}
    	
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	strDate=sdf.format(mediaPlayer.getDuration());
    	
    	endText.setText(strDate);
        setCurTime();
        
        
    	
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// A timer is created only when none exists, which is why each restart path cancels it and
		// sets it to null first.
		if (mTimer==null){
			mTimer=new Timer();
			mTimerTask=new PlayTimerTask();
			mTimer.schedule(mTimerTask, 0, 1000);
		}
		mediaPlayer.start();
		mPlayButton.setBackground(getActivity().getDrawable(R.drawable.ic_action_pause));
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// On completion playback moves on to pos minus 1; at index 0 the player is released and
		// the dialog closes.
		if (pos!=0){
			if (mTimer!=null){
				mTimer.cancel();
				mTimer=null;
				mTimerTask.cancel();
				mTimerTask=null;
			}
			mediaPlayer.reset();
			pos--;
			mVideoFile=mFileArrayList.get(pos).getAbsolutePath();
			Cursor cr=TrackService.getData(getContext(), mVideoFile);
		    if (cr.moveToFirst()) {
		    	
		    	mTrackPoints=TrackService.fromJson(cr.getString(2));
		    }
		    cr.close();
		    mSeekBar.setProgress(0);
		    mTimerCount=0;
			try {
				startPlay();
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
			}
		}else{
			if (mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
			Toast.makeText(getActivity(), getString(R.string.dlg_nofiles_text), Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
		// The player is created here, so playback cannot begin before the texture exists.
		mSurface=new Surface(surfaceTexture);
		try { 
		     mediaPlayer=new MediaPlayer();
		     startPlay();
		} catch (Exception e) { 
		     e.printStackTrace();  
		     mediaPlayer.release();
		     mediaPlayer=null;
		}
		if (mediaPlayer==null){
			dismiss();
		}
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture itself once this Surface
		// is released.
		mSurface.release();
		return true;
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
	
	
	/**
	 * The elapsed-time text comes from the seek bar progress in seconds; the player's current
	 * position only picks the short or long pattern.
	 */
	private void setCurTime(){
		SimpleDateFormat sdf;
		if (mediaPlayer.getCurrentPosition()<3600000){
			sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
		}else{
			sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		}
		
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	String strDate=sdf.format(mSeekBar.getProgress()*1000);
    	startText.setText(strDate);
    	
    	// The overlay updates only while mTimerCount is a valid index, so seconds past the last
    	// track point keep the previous values.
    	if (mTrackPoints!=null && mTrackPoints.size()!=0 && mTimerCount<mTrackPoints.size()){
    		
    		streetText.setText(mTrackPoints.get(mTimerCount).getAddress());
    		String dt_str="";
    		// The seven date format settings map to these patterns. Any other value leaves only the
    		// time on the second line.
    		switch (((MainActivity)getActivity()).mGeneralSettings.getDateFormat()){
				case SettingsHelper.GS_DATE_DMY_POINT:{
					dt_str="dd.MM.yy";
					break;}
				case SettingsHelper.GS_DATE_DMY_SLASH:{
					dt_str="dd/MM/yy";
					break;}
				case SettingsHelper.GS_DATE_DMY_DEFIS:{
					dt_str="dd-MM-yy";
					break;}
				case SettingsHelper.GS_DATE_YMD_POINT:{
					dt_str="yy.MM.dd";
					break;}
				case SettingsHelper.GS_DATE_YMD_SLASH:{
					dt_str="yy/MM/dd";
					break;}
				case SettingsHelper.GS_DATE_YMD_DEFIS:{
					dt_str="yy-MM-dd";
					break;}
				case SettingsHelper.GS_DATE_MDY_SLASH:{
					dt_str="MM/dd/yy";
					break;}
			}
			// The chosen date pattern is followed by a newline and the time. GS_DATE_DMY_POINT
			// gives "dd.MM.yy\nHH:mm:ss", formatted in the default time zone rather than UTC.
			SimpleDateFormat sdf1=new SimpleDateFormat(dt_str+"\nHH:mm:ss",
					Locale.getDefault());
			strDate=sdf1.format(mTrackPoints.get(mTimerCount).getTime());
	    	
			timeRecord.setText(strDate);
			
			
			if (((MainActivity)getActivity()).mGeneralSettings.getSpeedFormat()==
					SettingsHelper.GS_SPEED_KMH){
				speedCount.setText(String.valueOf(mTrackPoints.get(mTimerCount).getSpeed()));
				speedMetric.setText(getString(R.string.format_kmph));
			}else{
				// GS_SPEED_KMH shows the stored speed with the km/h label. Otherwise the speed is
				// divided by 1.609344 and truncated, so 100 shows as 62.
				speedCount.setText(String.valueOf((int)(mTrackPoints.get(mTimerCount).
						getSpeed()/1.609344)));
				speedMetric.setText(getString(R.string.format_mph));
			}
    	}
		
	}
}
