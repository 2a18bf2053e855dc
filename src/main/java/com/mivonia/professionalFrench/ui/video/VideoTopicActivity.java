/*
 * Plays one named video in a full-screen activity, either from a downloaded file or as a stream.
 * onCreate loads the video list from a JSON file, finds the entry whose name matches the intent's
 * videoName, and uses that entry's online flag to choose a path. The offline path builds a local
 * mp4 path. The online path gets an account id and policy key, from storage or a web call, and
 * asks the Brightcove Catalog for the video's smallest MP4 source. Both paths end in videopl,
 * which prepares the shared MediaPlayer asynchronously; onPrepared then attaches the controller
 * and starts playback. The activity serves as the controller's player and tracks prepared state,
 * saved position and full-screen mode across lifecycle calls.
 */
package com.mivonia.professionalFrench.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.model.VideokeyResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.VideoControllerView;
import com.mivonia.professionalFrench.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class VideoTopicActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl {

	private ScrollView lowerview;
	private VideoControllerView mController;
	private MediaPlayer mediaPlayer;
	private LinearLayout container, videolayout, mErrorPage;
	private LinearLayout upperview;
	private ProgressBar progressBar;
	private String url2,mLCitation;
	private TextView videoName,videoClose,videoDesc;
	private Button button1,button2;
	Uri videoURI;
	/**
	 * Both names refer to the same list object (see getVideojsondata), so an index found in one is
	 * valid in the other.
	 */
	private List<VideoResponse> mVideosFraResponseList,mVideosFraTempMediaList;
	/**
	 * Stays empty when no list entry matches the requested name.
	 */
	private  String VideoID="";
	private String videosname="";
	private String videodescstr="";
	/**
	 * isPrepared becomes true only in onPrepared and gates onResume and getCurrentPosition;
	 * fullview tracks whether the text panels are hidden.
	 */
	private boolean fullview,isOnlineStatus,isPrepared;
	private TextView errtextview2,mLCitationText;
	private View upperdummy,lowerdummy,leftdummy,rightdummy;
	private ProfessionalApplication application;
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume; it starts at
	 * 0.
	 */
	int posi;
	private StorageUtil mStore;

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_play);
		// The order matters: the list must be loaded before setValues searches it, views must
		// exist before listeners and values are set, and setVideoViews relies on the id, name and
		// online flag that setValues fills in.
		getVideojsondata();
		initialization();
		wifiSettingsButtonListener();
		setValues();
	   setVideoViews();
	    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
		 leftdummy.setVisibility(View.VISIBLE);
		 rightdummy.setVisibility(View.VISIBLE);
		 // Height 0 with a weight lets the weight set each view's share of the parent's height: 6
		 // to 2 in landscape, 2 to 0.5 in portrait.
		 LinearLayout.LayoutParams	param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param.weight = 6;
			videolayout.setLayoutParams(param);
	        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param1.weight = 2;
			upperview.setLayoutParams(param1);
	    }else{
			 leftdummy.setVisibility(View.GONE);
			 rightdummy.setVisibility(View.GONE);
	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param.weight = 2;
			videolayout.setLayoutParams(param);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param1.weight = 0.5f;
			upperview.setLayoutParams(param1);
	    }
	}

	private void initialization() {

		application = (ProfessionalApplication) getApplication();
		// The single player instance that every playback method shares; stopPlaying and onDestroy
		// set it to null, so later calls check for null first.
		mediaPlayer = new MediaPlayer();
		mController = new VideoControllerView(this);
		mStore = StorageUtil.getInstance(getApplicationContext());
		mErrorPage = (LinearLayout) findViewById(R.id.mErrorPage);
		errtextview2 = (TextView) findViewById(R.id.errtextview2);
		videoName = (TextView) findViewById(R.id.txt_title);
		videoClose = (TextView) findViewById(R.id.txt_close);
		videoDesc = (TextView) findViewById(R.id.txt_description);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		mLCitationText = (TextView) findViewById(R.id.mLCitationText);
		upperview = (LinearLayout) findViewById(R.id.mLlShortCuts);
		lowerview = (ScrollView) findViewById(R.id.desc_layout);
		upperdummy=(View)findViewById(R.id.upperdummy);
		lowerdummy=(View)findViewById(R.id.lowerdummy);
		leftdummy=(View) findViewById(R.id.left);
		rightdummy=(View) findViewById(R.id.right);
		container = (LinearLayout) findViewById(R.id.video_container);
		videolayout = (LinearLayout) findViewById(R.id.videolayout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		SurfaceView videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		SurfaceHolder videoHolder = videoSurface.getHolder();
		// Registers this activity for surface events, so the player gets its display once the
		// surface exists.
		videoHolder.addCallback(this);
		videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void setValues() {
		videosname = getIntent().getExtras().getString("videoName");
		if (videosname != null) {
			VideoResponse video= new VideoResponse();
			video.setName(videosname);
			// Compares names case-insensitively and keeps scanning, so with duplicate names the
			// last match supplies the id, description, citation and online flag. With no match,
			// VideoID stays empty and isOnlineStatus stays false, which sends playback to the
			// offline file path.
			for (int j=0;j<mVideosFraTempMediaList.size();j++) {
				if (mVideosFraTempMediaList.get(j).getName().equalsIgnoreCase(videosname)) {
					video=mVideosFraResponseList.get(j);
					VideoID=mVideosFraTempMediaList.get(j).getVideoId();
					videodescstr=mVideosFraResponseList.get(j).getVasontDescription();
					mLCitation=mVideosFraResponseList.get(j).getCitation();
					isOnlineStatus = video.isOnline();
				}
			}
			video.setVideoId(VideoID);
			videoName.setText(videosname);
		}
		// The description is shown as HTML only when it is non-empty; otherwise the view is
		// removed from the layout.
		if(videodescstr!=null&&!videodescstr.equalsIgnoreCase("")){
			videoDesc.setVisibility(View.VISIBLE);
			videoDesc.setText(Html.fromHtml(videodescstr));
		}else{
			videoDesc.setVisibility(View.GONE);
		}
		if(mLCitation!=null)
		{
			mLCitationText.setText(Html.fromHtml(mLCitation));
		}
	}

	private void wifiSettingsButtonListener() {
		button1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkNetworkStatus();
			}});
		button2.setOnClickListener(new View.OnClickListener(){
	@Override
			public void onClick(View v) {
				finish();
			}});
	
		videoClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stopping and releasing before finishing ensures nothing keeps playing while the
				// activity closes.
				stopPlaying();
				finish();
			}
		});
	}

	private void checkNetworkStatus() {
		ProfessionalApplication.openWifiSettings(getApplicationContext());
	}

	/*****************
	  To stop the current video Playing
	  *******************/
	private void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}


	/*****************
	  To check offline/online status
	  *******************/
	private void setVideoViews() {
		try {
			if(isOnlineStatus){
				// The stream is requested only when the entry is marked online and a network is
				// available; otherwise the error page is raised above the other views.
				if (application.isNetworkAvailable()) {
					callVideoKeyApi();
				} else {
					/*****************
					  If network not available show error Page
					  *******************/
					lowerview.setVisibility(View.GONE);
					mErrorPage.bringToFront();
					mErrorPage.setVisibility(View.VISIBLE);
					mLCitationText.setVisibility(View.GONE);
					errtextview2.setText(R.string.not_connected);
				}
			}else{
				/*****************
				  If video is offline Play from the directory
				  *******************/
				getVideoFileFromDirectory(videosname);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/*****************
	  Play the downloaded video file for the given video name
	  *******************/
	private void getVideoFileFromDirectory(String videosname) {
		// Downloaded videos live in a downloadvideos folder under the app files directory; the
		// folder is created if absent.
		File folder =  new File(ProfessionalApplication.getFilesDirectory(),"downloadvideos");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			// Removes every character that is neither a word character nor whitespace, so the name
			// "Heart: Part 1" becomes the file "Heart Part 1.mp4". If the name is null, the
			// exception is logged and string concatenation produces "null.mp4".
			videosname = videosname.replaceAll("[^\\w\\s]", "");
		}catch (Exception e){
			Log.w("EXCEPTION", e);
		}
		File videofile = new File(folder.getAbsolutePath() + "/" + videosname+".mp4");
		videopl(videofile.getAbsolutePath());
	}

	/*****************
	 Retrofit call for video key
	  *******************/

	private void callVideoKeyApi() {
		// Fetches new credentials only when both stored values are empty, and reuses them when
		// both are present. If exactly one is empty, neither branch runs and nothing is played.
		if(mStore.getString("videoAccId").equals("")&&mStore.getString("videoPolicyKey").equals("")){
			RetrofitRestClient videoKeyRetroCall = new RetrofitRestClient();
			Call<VideokeyResponse> call = videoKeyRetroCall.urlInfoRetrofit("https://api.videokey.example/")
					.getvideoKeyResponse("reference-manuals/v1/videokey");
			// On Android, Retrofit runs these callbacks on the main thread, so views and toasts
			// can be touched here. A non-2xx response has a null body, and the exception that
			// follows is caught, logged and reported.
			call.enqueue(new Callback<VideokeyResponse>() {
				@Override
				public void onResponse(Call<VideokeyResponse> call, Response<VideokeyResponse> responseStr) {
					VideokeyResponse mVideoKeyObj = responseStr.body();
					try {
						String videoaccId=mVideoKeyObj.getAccountId();
						String videopolicyKey=mVideoKeyObj.getPolicyKey();
						// The credentials are stored before use, so later openings skip the web
						// call until onError clears them.
						mStore.setString("videoAccId",videoaccId);
						mStore.setString("videoPolicyKey",videopolicyKey);
						getVideoUrl(videoaccId, videopolicyKey);
					}catch (Exception e){
						Log.e("Error Occured ", "Error " + e.getMessage());
						Toast.makeText(VideoTopicActivity.this,"We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.GONE);

					}
				}
				@Override
				public void onFailure(Call<VideokeyResponse> call, Throwable t) {
					Toast.makeText(VideoTopicActivity.this,"We could not process your request now.\n Please try again later", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
				}
			});
		}else if(!mStore.getString("videoAccId").equals("")&& !mStore.getString("videoPolicyKey").equals("")){
			getVideoUrl(mStore.getString("videoAccId"),mStore.getString("videoPolicyKey"));
		}
	}

	/*****************
	Call brightcove method for find the video by id
	  *******************/

	private void getVideoUrl(String videoaccId, String videopolicyKey) {
		// The Catalog looks up VideoID with the stored credentials and reports back through
		// onVideo or onError.
		Catalog catalog = new Catalog(new EventEmitterImpl(), videoaccId, videopolicyKey);
		catalog.findVideoByID(VideoID, new VideoListener() {
			@Override
			public void onVideo(Video video) {
				mErrorPage.setVisibility(View.GONE);
				try {
	/*****************
	Getting the source collections for the obtained video
	  *******************/
					SourceCollection rc = video.getSourceCollections().get(DeliveryType.MP4);
					Set<Source> test = rc.getSources();
					int size=test.size();
					int min=0;
					int[] min2= new int[1];
					min2[0]=0;
					List<Integer> a = new ArrayList<Integer>();
					Source[] sourceObj= new Source[size];
					// Collects each source's "size" property in the set's array order.
					for (int i = 0; i < size; i++) {
						sourceObj[i] = (Source) test.toArray()[i];
						a.add((Integer) sourceObj[i].getProperties().get("size"));
					}
/*****************
  Sorting according to size of the video/resolution
  *******************/
					Collections.sort(a);
					for (int i = 0; i < a.size(); i++) {
						Source source = (Source) test.toArray()[i];
						// If no source compares equal to the smallest value, min2[0] keeps 0 and
						// the first source in array order is used.
						if (source.getProperties().get("size") == a.get(0)) {
							min2[0] = i;
							break;
						}
					}
					min=min2[0];
/*****************
 Getting source from the min size
  *******************/
					final Source source = (Source) test.toArray()[min];
					// The chosen URL goes to the same videopl call that the offline path uses.
					url2 = source.getUrl();
					videoURI = Uri.parse(url2);
					videopl(url2);

				}catch (Exception e){
					Log.e("Error Occured ", "Error " + e.getMessage());
					Toast.makeText(VideoTopicActivity.this,getString(R.string.videoTxt)+" "+ videosname+" "+getString(R.string.notAvailableInServer),Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);

				}
			}
			@Override
			public void onError(String error) {
/*****************
  If no connectivity show error Page
  *******************/
				if(!application.isNetworkAvailable()){
					// A lost connection shows the error page in addition to the toast below.
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(R.string.not_connected);
				}
				// An error message containing "missing" or "invalid" clears both stored
				// credentials, so the callVideoKeyApi call below takes its fetch branch and
				// requests new ones.
				if(error.contains("missing")||error.contains("invalid"))
				{
					mStore.setString("videoAccId","");
					mStore.setString("videoPolicyKey","");
	/*****************
	  Again the call for key api if the existing key is missing or invalid
	  *******************/
					callVideoKeyApi();
				}
				if(!error.isEmpty()&&getApplicationContext()!=null){
/*****************
  Show a toast message that the video is not available
  *******************/
					Toast.makeText(getApplicationContext(),getString(R.string.videoTxt)+" "+ videosname+" "+getString(R.string.notAvailableInServer),Toast.LENGTH_SHORT).show();
				}
				// The spinner is hidden on every error path.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void videopl(String url) {
	/**Preparing mediaplayer with the given url,
	  *playback starts in onPrepared**/
		try {
			// prepareAsync returns at once, and the player calls onPrepared when ready. Any of the
			// four caught exceptions is only logged, and the progress bar stays visible.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(VideoTopicActivity.this, Uri.parse(url));
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException ex) {
			Log.w("EXCEPTION",ex);
		} catch (SecurityException ex) {
			Log.w("EXCEPTION",ex);
		} catch (IllegalStateException ex) {
			Log.w("EXCEPTION",ex);
		} catch (IOException ex) {
			Log.w("EXCEPTION",ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
		// Applies the same weight layout as onCreate for the new orientation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
	/**Getting the video in landscape**/	
			leftdummy.setVisibility(View.VISIBLE);
			rightdummy.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams	param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param.weight = 6;
			videolayout.setLayoutParams(param);

			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param1.weight = 2;
			upperview.setLayoutParams(param1);
		
        }else{
		/**Getting the video in portrait**/		
        	leftdummy.setVisibility(View.GONE);
			rightdummy.setVisibility(View.GONE);
            LinearLayout.LayoutParams	param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    		param.weight = 2;
    		videolayout.setLayoutParams(param);

    		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    		param1.weight = 0.5f;
    		upperview.setLayoutParams(param1);
        	}  
	}

	@Override
	protected void onPause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// The position is saved only while playing. If playback was already paused, the
				// earlier value of posi is kept.
				posi = mediaPlayer.getCurrentPosition();
			}
			mediaPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only once preparation has finished, seeking back to the saved position before
		// starting.
		if (mediaPlayer != null && isPrepared) {
			if(!mediaPlayer.isPlaying()){
				seekTo(posi);
				mediaPlayer.start();
			}
		} 
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch shows the playback controls. Returning false leaves the event unconsumed.
		mController.show();
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		if (mediaPlayer != null) {
			// Detaches the display so the player does not draw to a destroyed surface.
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
	// When prepared show the controller view
		mController.setMediaPlayer(this);
		mController.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
		isPrepared = true;
		mediaPlayer.start();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public int getBufferPercentage() {return 0;}

	@Override
	public int getCurrentPosition() {
		// Reports 0 until the player is prepared and after it is released.
		if (mediaPlayer != null && isPrepared) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	public int getDuration() {
		// Unlike getCurrentPosition, this does not check isPrepared before asking the player.
		if (mediaPlayer != null)
			return mediaPlayer.getDuration();
		else
			return 0;
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		else
			return false;
	}

	@Override
	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}

	@Override
	public void seekTo(int i) {
		if (mediaPlayer != null)
			mediaPlayer.seekTo(i);
	}

	@Override
	public void start() {
		if (mediaPlayer != null)
			mediaPlayer.start();
	}

	@Override
	public boolean canPause() {return true;}
	@Override
	public boolean canSeekBackward() {return true;}
	@Override
	public boolean canSeekForward() {return true;}

	@Override
	public boolean isFullScreen() {return fullview;}
	@Override
	public void toggleFullScreen() {
		// Hides both text panels only when both are visible, showing the spacer views on a black
		// background. In every other state it restores the normal layout.
		if (lowerview.getVisibility() == View.VISIBLE&&upperview.getVisibility() == View.VISIBLE) {
			lowerview.setVisibility(View.GONE);
			upperview.setVisibility(View.GONE);
			
			
			upperdummy.setVisibility(View.VISIBLE);
			lowerdummy.setVisibility(View.VISIBLE);
			container.setBackgroundColor(Color.BLACK);
			fullview=true;
		} else {
			lowerview.setVisibility(View.VISIBLE);
			upperview.setVisibility(View.VISIBLE);
			upperdummy.setVisibility(View.GONE);
			lowerdummy.setVisibility(View.GONE);
			container.setBackgroundColor(Color.WHITE);
			fullview=false;
		}	
	}
	
	@Override
	public void onBackPressed() {
		// In full-screen, back only restores the panels; a second back stops playback and leaves.
		if (fullview) {
			lowerview.setVisibility(View.VISIBLE);
			upperview.setVisibility(View.VISIBLE);
			upperdummy.setVisibility(View.GONE);
			lowerdummy.setVisibility(View.GONE);
			container.setBackgroundColor(Color.WHITE);
			fullview=false;
		} else{
			stopPlaying();
			super.onBackPressed();
		}
	}	

	/*****************
	 Fetch details from video json
	  *******************/

	private void getVideojsondata() {
		try {
			// Reads MSDProfessionalFR/Json/video.json under the app files directory. When that
			// folder is missing, the back stack is popped but reading is still attempted.
			File path = new File(ProfessionalApplication.getFilesDirectory(),"MSDProfessionalFR");
			if (!path.exists()) {
				getFragmentManager().popBackStack();
			}
			File jsonfilefolder = new File(path.getAbsolutePath(),"Json");
			File jsonfile = new File(jsonfilefolder.getAbsolutePath(),"video.json");
			String videofile = HomeActivity.readFile(jsonfile.getAbsolutePath());

			Gson gson = new Gson();
			Type listType = new TypeToken<List<VideoResponse>>() {}.getType();
			mVideosFraResponseList = gson.fromJson(videofile, listType);
			// VideoUtils.checkVideoExist receives the parsed list before the second reference to
			// it is set.
			VideoUtils.checkVideoExist(mVideosFraResponseList);
			mVideosFraTempMediaList= new ArrayList<>();
			// The new empty list is discarded at once; both fields then point to the parsed list.
			mVideosFraTempMediaList = mVideosFraResponseList;
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure both fields share one empty list, so setValues finds no match.
			mVideosFraResponseList = new ArrayList<>();
			mVideosFraTempMediaList = mVideosFraResponseList;
		}
	}
}
