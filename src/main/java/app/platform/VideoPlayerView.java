/*
 * Plays one media item on this SurfaceView through a MediaPlayer and exposes it to a
 * MediaController through the MediaPlayerControl interface. setMediaUri or setMediaPath only
 * records the source and requests playback. When the surface is created, openVideo builds a fresh
 * player, wires the internal listeners and calls prepareAsync; onPrepared then sets prepared,
 * enables the controller and starts playback if it was requested. Until prepared is true, control
 * calls are ignored or return defaults, and surfaceDestroyed releases the player. Completion and
 * touch finish the host, so the Context passed in must be an Activity.
 */
package app.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

public class VideoPlayerView extends SurfaceView implements
		MediaController.MediaPlayerControl, SurfaceHolder.Callback {

	/**
	 * Non-null only between openVideo and surfaceDestroyed; each surface creation that opens a
	 * source makes a new instance.
	 */
	private MediaPlayer mediaPlayer = null;
	private Uri mediaUri;
	private MediaController mediaController;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	/**
	 * Set only by the prepared callback and cleared by openVideo and by a finishing touch; it
	 * gates the calls forwarded to mediaPlayer.
	 */
	private boolean prepared;
	/**
	 * Records that playback was asked for before the player could start; the prepared callback
	 * starts on it, and pause clears it so a later prepare stays paused.
	 */
	private boolean pendingPlay;
	private int bufferPercentage;
	private Context context;

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.v("GraphicsMediaView", "onVideoSizeChanged ");
			adjustVideoLayout(mp, width, height);
		}
	};

	/**
	 * The client's listener runs before the automatic start, so it can still call pause to cancel
	 * a start requested by setMediaUri.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			prepared = true;
			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}
			if (mediaController != null) {
				mediaController.setEnabled(true);
			}
			if (pendingPlay) {
				mediaPlayer.start();
			}
		}
	};

	/**
	 * Finishes the host Activity after the client's listener, so playing to the end closes the
	 * screen.
	 */
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			Log.v("GraphicsMediaView", "Media completed");
			if (mediaController != null) {
				mediaController.hide();
			}
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
			((Activity) context).finish();
		}
	};

	private MediaPlayer.OnErrorListener errorListener;

	/**
	 * Always returns true, so MediaPlayer treats the error as handled and does not go on to call
	 * the completion listener.
	 */
	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			String message = "Error: " + what + "," + extra;
			if (mediaController != null) {
				mediaController.hide();
			}
			// If an error handler has been supplied, use it and finish.
			if (errorListener != null) {
				// A client returning false falls through to the dialog below.
				if (errorListener.onError(mediaPlayer, what, extra)) {
					return true;
				}
			}

			// Otherwise, pop up an error dialog so the user knows that
			// something bad has happened. Only try and pop up the dialog
			// if we're attached to a window. When we're going away and no
			// longer have a window, don't bother showing the user an error.
			if (getWindowToken() != null) {
				// The dialog cannot be dismissed by back or an outside touch; its OK button calls
				// only the client's completion listener and does not finish the Activity, unlike
				// internalCompletionListener.
				new AlertDialog.Builder(context, StyleIds.AppCompatAlertDialogStyle)
						.setTitle("Error")
						.setMessage("This track could not be played")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (completionListener != null) {
											completionListener
													.onCompletion(mediaPlayer);
										}
									}
								}).setCancelable(false).show();
			}

			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			bufferPercentage = percent;
		}
	};

	/**
	 * Never changed in this class, so any touch on a prepared view with a controller finishes the
	 * Activity.
	 */
	private boolean finishOnTouch = true;

	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Reports the last buffering percentage even before preparation completes, as long as a player
	 * exists.
	 */
	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercentage;
		} else {
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * -1 tells the controller the duration is not known yet.
	 */
	@Override
	public int getDuration() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getDuration();
		} else {
			return -1;
		}
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys bypass the player and go straight to the default
		// handling.
		if (prepared && keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL && mediaPlayer != null
				&& mediaController != null) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					start();
					mediaController.hide();
				}
				return true;
			} else {
				// Other keys only toggle the controls and are still passed to super, so they are
				// not consumed here.
				toggleControls();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (finishOnTouch && prepared && mediaPlayer != null
				&& mediaController != null) {
			((Activity) context).finish();
			// Clearing prepared turns later control calls into no-ops while the Activity finishes;
			// returning false leaves the touch unconsumed.
			prepared = false;
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (prepared && mediaPlayer != null && mediaController != null) {
			toggleControls();
		}
		return false;
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && prepared) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		// Cleared even when the player is not prepared, so a pause before preparation cancels the
		// automatic start.
		pendingPlay = false;
	}

	@Override
	public void seekTo(int msec) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void setMediaController(MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		// Does nothing until a player exists; openVideo calls attachMediaController again after
		// creating one.
		attachMediaController();
	}

	public void setMediaPath(String path) {
		this.setMediaUri(Uri.parse(path));
	}

	/**
	 * Opens nothing by itself; the new source is used on the next surfaceCreated.
	 */
	public void setMediaUri(Uri uri) {
		mediaUri = uri;
		pendingPlay = true;
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void start() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			pendingPlay = false;
		} else {
			pendingPlay = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("GraphicsMediaView", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("GraphicsMediaView", "surfaceCreated");
		// Opening waits for surface creation because the player needs this holder as its display.
		openVideo();
		requestLayout();
		invalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is released with its surface; the next surfaceCreated opens a new one.
		Log.v("GraphicsMediaView", "surfaceDestroyed");
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Unlike pause, skips the prepared check and leaves pendingPlay unchanged.
	 */
	public void pauseAndHideControls() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (mediaController != null) {
			mediaController.hide();
		}
	}

	public void startAndShowControls() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (mediaController != null) {
			mediaController.show();
		}
	}

	/**
	 * Fits the video to the screen width when it is wider than tall, otherwise to the screen
	 * height, keeping the aspect ratio with integer division. A 1280x720 video on a
	 * 1080-pixel-wide screen becomes 1080 by 1080*720/1280 = 607; a square video takes the else
	 * branch and fills the height.
	 */
	private void adjustVideoLayout(MediaPlayer mp, int width, int height) {
		// A size of 0 means there is no video (or it is not known yet).
		if (mp != null && width > 0 && height > 0) {
			// Set the size of the video...
			Integer deviceWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			Integer deviceHeight = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getHeight();

			// Requires layout params to exist already, since they are edited in place and set
			// back.
			ViewGroup.LayoutParams params = getLayoutParams();
			if (width > height) {
				params.width = deviceWidth;
				params.height = deviceWidth * height / width;
			} else {
				params.width = deviceHeight * width / height;
				params.height = deviceHeight;
			}
			setLayoutParams(params);
		}
	}

	private void attachMediaController() {
		if (mediaPlayer != null && mediaController != null) {
			mediaController.setMediaPlayer(this);
			// Anchors the controller to the parent when that is a View, otherwise to this view;
			// the controller stays disabled until prepared.
			View anchorView = this.getParent() instanceof View ? (View) this
					.getParent() : this;
			mediaController.setAnchorView(anchorView);
			mediaController.setEnabled(prepared);
		}
	}

	/**
	 * Open a video at the specified path.
	 */
	private void openVideo() {
		// Without a source nothing is opened and any previous player is kept.
		if (mediaUri == null) {
			return;
		}

		// Make sure the music player is paused.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Remove the old player (if it exists) and create a new one.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		try {
			// Create the new player and open the video data.
			mediaPlayer = new MediaPlayer();

			// Attach all the listeners.
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			// Make sure the player starts in a non-prepared state.
			prepared = false;

			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercentage = 0;

			// A path without '/' names a file in the app's assets.
			String encodedPath = mediaUri.getEncodedPath();
			// For example "intro.mp4" has no '/' and is read from assets, while
			// "/sdcard/intro.mp4" or a content URI goes through setDataSource with the URI.
			if (!encodedPath.contains("/")) {
				AssetFileDescriptor afd = context.getAssets().openFd(
						encodedPath);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
				} finally {
					// Closed in finally, also when setDataSource throws; the player does not need
					// the descriptor kept open once that call returns.
					afd.close();
				}
			} else {
				mediaPlayer.setDataSource(context, mediaUri);
			}

			mediaPlayer.setDisplay(getHolder());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; prepared becomes true later, in internalPreparedListener.
			mediaPlayer.prepareAsync();

			// Attach the media controller to the player if one is present.
			attachMediaController();
		} catch (IOException ex) {
			Log.w("GraphicsMediaView", "Unable to open content: " + mediaUri,
					ex);
			// On failure the half-configured player is left in the field with prepared false, so
			// every control call ignores it; the error is reported as the player's own errors are.
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w("GraphicsMediaView", "Unable to open content: " + mediaUri,
					ex);
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	private void toggleControls() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}
}
