/*
 * Wraps a decoder in a small play, pause, seek and close state machine and turns numbered events
 * posted through postEventFromNative into MediaPlayerListener callbacks on a Looper thread.
 * Control goes from the public methods through the underscore methods into the decoder. Events
 * come back as Messages to EventHandler, which updates the shared fields isSeeking, lastPlayPos,
 * duration, isEnd, errorCode and playerState before it calls the listener. Callers set a listener
 * and call setDataSource before play. The first play only opens the media, and a later play starts
 * playback once the state has reached opened, paused or seeking.
 */
package com.valravia.player.jni;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

public class MediaPlayer {
	
	private final static String TAG = MediaPlayer.class.getSimpleName();
	
	/**
	 * Whenever an open, connect, close or timeout failure arrives, this code is reported first and
	 * a detailed Error code follows it.
	 */
	public static final int ERROR_NETWORK_EXCEPTION = 8001;
	public static final int ERROR_UNKNOWN = 8000;
	
	private static MediaPlayer mInstance;
	
	/*
	 * MEDIA PLAYER MESSAGES WITH JAVA CALLER
	 */
	private static final int MEDIA_PLAYER_MSG_NOT_SUPPORTED_FORMAT  = 1;
	
	/**
	 * These codes arrive as Message.what through postEventFromNative; EventHandler acts only on
	 * the codes in its switch, and every other code is logged without a callback.
	 */
	private static final int MEDIA_PLAYER_MSG_OPEN_MEDIA_SUCCESS  = 2;  //MEDIA OPENED
	private static final int MEDIA_PLAYER_MSG_OPEN_MEDIA_FAILED   = 3;  //MEDIA FAILED
	private static final int MEDIA_PLAYER_MSG_SEEK_MEDIA_SUCCESS  = 4;  //seek
	private static final int MEDIA_PLAYER_MSG_SEEK_MEDIA_FAILED   = 5;  //seek
	private static final int MEDIA_PLAYER_MSG_BUFFERING_PERCENT   = 6;
	
	private static final int MEDIA_PLAYER_MSG_GET_MEDIA_INFO_SUCCESS = 7;				//get media info
	private static final int MEDIA_PLAYER_MSG_READY_TO_PLAY 		 = 8;
	private static final int MEDIA_PLAYER_MSG_PLAY_ENDOF             = 9;
	private static final int MEDIA_PLAYER_MSG_MEDIA_TOTAL_DURATION   = 10;
	private static final int MEDIA_PLAYER_MSG_MEDIA_CURRENT_POS      = 11;
	private static final int MEDIA_PLAYER_MSG_MEDIA_PRELOAD_LEN       = 12;
	private static final int MEDIA_PLAYER_MSG_MEDIA_TOTAL_FILE_LEN    = 13;
	
	private static final int MEDIA_PLAYER_MSG_NETWORK_CONNECT_FAILED      = 14;
	private static final int MEDIA_PLAYER_MSG_REQUEST_HOT_VRS_FAILED      = 15;
	private static final int MEDIA_PLAYER_MSG_NETWORK_MEDIA_PARSER_FAILED = 16;
	private static final int MEDIA_PLAYER_MSG_NETWORK_REQUEST_TIMEOUT     = 17;
	
	/**
	 * A dropped live connection shares its case with a failed connect, so both record the
	 * connect-failed code in errorCode.
	 */
	private static final int MEDIA_PLAYER_MSG_NETWORK_CLOSED             = 18;  //直播连接断开
	private static final int MEDIA_PLAYER_MSG_NETWORK_PRELOAD_OVER        = 19;
	
	private static final int MEDIA_PLAYER_MSG_PAUSE_PLAYING_FOR_BUFFERING = 20;
	private static final int MEDIA_PLAYER_MSG_START_PLAYING_FOR_BUFFERING = 21;
	
	private static final int MEDIA_PLAYER_MSG_PLAYING_PIECE_INDEX         = 22;
	
	private static final int MEDIA_PLAYER_MSG_DDSHOW_NOT_SUPPORT          = 23;
	private static final int MEDIA_PLAYER_MSG_NEED_DOWNLOAD_ACCE          = 24;
	private static final int MEDIA_PLAYER_MSG_NEED_CHANGE_VIDEO_DEFINITION  = 25;
	private static final int MEDIA_PLAYER_MSG_MOOV_AT_END                 = 26;
	private static final int MEDIA_PLAYER_MSG_WIDTH_AND_HEIGHT            = 27;
	
	private static final int MEDIA_PLAYER_MSG_DRAW_ONE_VIDEO              = 28;
	
	
	/**
	 * While this is 0, EventHandler ignores every message it receives.
	 */
	private long nativeContext = 0;
	private MediaPlayerListener mediaPlayerListener;
	private EventHandler eventHandler = null;
	private String url;
	private int startPos;
	
	/**
	 * Holds one PlayerState code; play and pause pick their branch from it, close sets CLOSED, and
	 * EventHandler moves it to OPENED or PLAY_COMPLETE.
	 */
	private int playerState = PlayerState.STATE_IDLE;
	
	/**
	 * Set by seekTo and cleared by the seek-result, ready and end events; while it is set,
	 * position events don't reach the listener.
	 */
	private boolean isSeeking = false;
	private boolean isReadyPlay = false;
	private boolean isEnd = false;
	/**
	 * Total length from the TOTAL_DURATION event; the listener gets it divided by 1000, so 95500
	 * is reported as 95.
	 */
	private int duration = 0;
	/**
	 * Latches the first failure. While it is nonzero, later open, connect and timeout failures are
	 * swallowed, so the listener hears one error per open. close and reload reset it to 0.
	 */
	private int errorCode = 0;
	private int lastPlayPos = 0;

	
	/**
	 * The native decoder (libffmpeg, libmediaplayer) is a device; the _xxx calls below go to its
	 * stand-in NativeDecoder, which posts events through postEventFromNative as the native side
	 * does.
	 */
	private final NativeDecoder decoder = new NativeDecoder(this);

	static {
		// Debug output starts off.
		_setDebugInfo(false);
	}
	
	
	/**
	 * Creating the handler before _newPlayer means events posted from then on find a handler and
	 * are not discarded by postEventFromNative.
	 */
	public MediaPlayer() {
		createEventHandler();
		_newPlayer();
	}
	
	
	/**
	 * Clearing the handler first drops queued events and makes postEventFromNative discard later
	 * ones, so no callback runs against a released decoder; unlike close, playerState is left
	 * unchanged.
	 */
	public void onDestroy() {
		if(eventHandler != null) {
			eventHandler.removeCallbacksAndMessages(null);
			eventHandler = null;
		}
		_releasePlayer();
		
		url = null;
		startPos = 0;
		duration = 0;
		isSeeking = false;
		isEnd = false;
		lastPlayPos = 0;
		errorCode = 0;
	}

	/**
	 * Callbacks run on the constructing thread if it has a Looper, otherwise on the main thread;
	 * if neither exists, eventHandler stays null and every event is dropped.
	 */
	private void createEventHandler() {
		Looper msgLooper = Looper.myLooper();
		
		if(msgLooper != null) {
			Log.d(TAG, "createEventHandler, Use current Thread Looper...");
			eventHandler = new EventHandler(msgLooper, this);
		} else {
			msgLooper = Looper.getMainLooper();
			if(msgLooper != null) {
				Log.d(TAG, "createEventHandler, Use Main Thread Looper...");
				eventHandler = new EventHandler(msgLooper, this);
			} else {
				Log.d(TAG, "createEventHandler, create mEventHandler from null");
				eventHandler = null;
			}
		}
	}
	
	/*
	 * 提供给native call的消息回调
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2) {
		// The event is queued rather than handled inline, so listener callbacks run on the
		// handler's Looper thread and not on the posting thread; a null reference or a null
		// handler discards the event.
		Log.d(TAG, "postEventFromNative, what = " + what + ",arg1 = " + arg1 + ",arg2 = " + arg2);
		if(mediaplayer_ref == null) {
			return ;
		}
		MediaPlayer player = (MediaPlayer)mediaplayer_ref;
		if(player == null) {
			return ;
		}
		// Read once: onDestroy may clear the field on another thread after the check.
		EventHandler handler = player.eventHandler;
		if(handler == null) {
			return ;
		}
		Message m = handler.obtainMessage(what, arg1, arg2);
		handler.sendMessage(m);
	}
	
	/**
	 * Some fields are read through mediaPlayer and others through the enclosing instance; the
	 * constructor passes this, so both name the same player.
	 */
	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		MediaPlayer mediaPlayer = null;
		public EventHandler(Looper looper, MediaPlayer mediaPlayer) {
			super(looper);
			this.mediaPlayer = mediaPlayer;
		}
		public void handleMessage(Message msg) {
			if(mediaPlayer.nativeContext == 0) {
				return;
			}
			MediaPlayerListener listener = mediaPlayer.mediaPlayerListener;
			Log.d(TAG, "handleMessage, what = " + msg.what + ",arg1 = " + msg.arg1 + ",arg2 = " + msg.arg2);
			switch(msg.what) {
			// The first failure is reported twice: first the generic network code, then the
			// detailed Error code.
			case MEDIA_PLAYER_MSG_OPEN_MEDIA_FAILED:
				if(errorCode == 0) {
					errorCode = MEDIA_PLAYER_MSG_OPEN_MEDIA_FAILED;
					if(listener != null) {
						listener.onErrorReport(ERROR_NETWORK_EXCEPTION, 0);
						listener.onErrorReport(Error.NETWORK_ERR, 0);
					}
				}
				break;
			case MEDIA_PLAYER_MSG_SEEK_MEDIA_SUCCESS:
				mediaPlayer.isSeeking = false;
				// Storing the seek result means getCurrentPlayPos shows the new position before
				// the next position event arrives.
				mediaPlayer.lastPlayPos = msg.arg1;
				if(listener != null) {
					listener.onSeekComplete();
				}
				break;
			case MEDIA_PLAYER_MSG_SEEK_MEDIA_FAILED:
				mediaPlayer.isSeeking = false;
				break;
			// Moving from OPENING to OPENED makes the next play() call take the _start branch.
			case MEDIA_PLAYER_MSG_READY_TO_PLAY:
				mediaPlayer.isSeeking = false;
				playerState = PlayerState.STATE_OPENED;
				isReadyPlay = true;
				if(listener != null) {
					listener.onWillPlay();
				}			
				break;
			// isEnd makes onComplete fire once a playthrough, whether the end-of-file event or the
			// position check gets there first.
			case MEDIA_PLAYER_MSG_PLAY_ENDOF:
				mediaPlayer.isSeeking = false;
				if(!isEnd) {
					playerState = PlayerState.STATE_PLAY_COMPLETE;
					if(listener != null) {
						listener.onComplete();
					}
					isEnd = true;
				}
				break;
			case MEDIA_PLAYER_MSG_MEDIA_TOTAL_DURATION:
				duration = msg.arg1;
				if(listener != null) {
					listener.onUpdateDuration(duration / 1000);
				}
				break;
			case MEDIA_PLAYER_MSG_MEDIA_CURRENT_POS:
				// During a seek, position events neither reach the listener nor update
				// lastPlayPos, but the end check below still runs.
				if(!mediaPlayer.isSeeking)
				{
					if(listener != null) {
						lastPlayPos = msg.arg1;
						listener.onUpdatePlayPosition(msg.arg1 / 1000);
					}
				} else {
					Log.d(TAG, "post MEDIA_CURRENT_POS when seeking : " + msg.arg1);
				}
				Log.d(TAG, "MEDIA_PLAYER_MSG_MEDIA_CURRENT_POS, isEnd=" + isEnd + 
						",duration=" + duration + ",curPos=" + msg.arg1);
				// The end is also detected by position, with both sides truncated by 1000. With a
				// duration of 95500, a position of 95000 already counts as finished because 95 >=
				// 95.
				if(duration > 0 && 
				   (msg.arg1 / 1000) >= (duration / 1000) && !isEnd) 
				{  //说明点播视频播放完毕
				    playerState = PlayerState.STATE_PLAY_COMPLETE;
					if(listener != null) {
						listener.onComplete();
					}
					isEnd = true;
				}
				break;
			case MEDIA_PLAYER_MSG_NETWORK_CLOSED:	
			case MEDIA_PLAYER_MSG_NETWORK_CONNECT_FAILED:	
				if(errorCode == 0) {
					errorCode = MEDIA_PLAYER_MSG_NETWORK_CONNECT_FAILED;
					if(listener != null) {
						listener.onErrorReport(ERROR_NETWORK_EXCEPTION, 0);
						listener.onErrorReport(Error.NETWORK_ERR, 0);
					}
				}
				break;			
			case MEDIA_PLAYER_MSG_NETWORK_REQUEST_TIMEOUT:
				if(errorCode == 0) {
					errorCode = MEDIA_PLAYER_MSG_NETWORK_REQUEST_TIMEOUT;
					if(listener != null) {
						listener.onErrorReport(ERROR_NETWORK_EXCEPTION, 0);
						listener.onErrorReport(Error.OPEN_ERR_TIMEOUT, 0);
					}
				}
				break;				
			case MEDIA_PLAYER_MSG_BUFFERING_PERCENT:
				if(listener != null) {
					listener.onBufferingUpdate(msg.arg1);
				}
				break;
			// Width and height are read from the decoder only when a listener is set, and
			// onPrepared fires before onVideoSizeChanged.
			case MEDIA_PLAYER_MSG_GET_MEDIA_INFO_SUCCESS:
				if(listener != null) {
					int width = mediaPlayer._getVideoWidth();
					int height = mediaPlayer._getVideoHeight();	
					listener.onPrepared();
					listener.onVideoSizeChanged(width, height);
				}
				break;
			}
		}
	}
	
	public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
		this.mediaPlayerListener = mediaPlayerListener;
	}
	
	/*
	 * 设置播放地址
	 */
	public boolean setDataSource(String path, int startPos) {
		// The path is kept for reload; the method returns true only when the decoder returns 0.
		url = path;
		this.startPos = startPos;
		return (_setDataSource(path, startPos) == 0);
	}
	
	/*
	 * 开始播放
	 */
	public boolean play() {
		// A null url returns false before any state check. From idle, closed or complete, play
		// opens asynchronously and enters OPENING. From opened, paused or seeking, it starts
		// playback. In any other state, such as OPENING or PLAYING, it does nothing and returns
		// false.
		boolean result = false;
		if(url == null) {
			return result;
		}
		
		Log.d(TAG, "=== mediaplayer play === " + playerState);
		
		if( playerState == PlayerState.STATE_IDLE 
			|| playerState == PlayerState.STATE_CLOSED 
			|| playerState == PlayerState.STATE_PLAY_COMPLETE) {
			// A new playthrough reports its own end.
			isEnd = false;
			_prepareAsync();
			playerState = PlayerState.STATE_OPENING;
			result = true;
		} else if(playerState == PlayerState.STATE_OPENED 
				|| playerState == PlayerState.STATE_PAUSED
				|| playerState == PlayerState.STATE_SEEKING) {
			_start();
			playerState = PlayerState.STATE_PLAYING;
			result = true;
		}
		return result;
	}
	
	/*
	 * 暂停播放
	 */
	public boolean pause() {
		// Idle, opening and closed states return false without calling the decoder; an already
		// paused player is paused again.
		Log.d(TAG, "=== mediaplayer pause === " + playerState);
		boolean result = false;
		if(playerState == PlayerState.STATE_PLAYING || playerState == PlayerState.STATE_SEEKING || 
				playerState == PlayerState.STATE_OPENED || playerState == PlayerState.STATE_PLAY_COMPLETE
		        || playerState == PlayerState.STATE_PAUSED) {
			_pause();
			playerState = PlayerState.STATE_PAUSED;
			result = true;
		}
		return result;
	}
	
	/*
	 * SEEK到指定位置
	 */
	public boolean seekTo(int time) {
		// isSeeking is set before the call so that position events arriving mid-seek are held
		// back; the seek-result event clears it.
		isSeeking = true;
		return (_seekTo(time) == 0);
	}
	
	public int reload(int playpos) {
		int error = 0;
		// Closing first sets CLOSED, which makes play take the open branch. Purging the queue
		// keeps events from the old stream from reaching the listener. errorCode is cleared only
		// after play has been called.
		this.close();
		if(eventHandler != null) {
			eventHandler.removeCallbacksAndMessages(null);
		}		
		this.setDataSource(url, playpos);
		this.play();		
		errorCode = 0;	
		return error;
	}
	
	/*
	 * 关闭流媒体
	 */
	public boolean close() {
		// The decoder is stopped before it is closed. url and lastPlayPos survive the reset, and
		// reload depends on the saved url.
		_stop();
		_close();
		
		startPos = 0;
		duration = 0;
		isSeeking = false;
		isEnd = false;
		playerState = PlayerState.STATE_CLOSED;
		errorCode = 0;
		return true;
	}
	
	/*
	 * 设置调试信息
	 */
	public void setDebugInfo(boolean isDebug) {
		_setDebugInfo(isDebug);
	}
	
	public int getCurrentPlayPos() {
		// Holds the last forwarded or seek-result position in decoder units, not the value divided
		// by 1000 that the listener receives.
		return lastPlayPos;
	}
	
	/**
	 * Each underscore method forwards straight to decoder and returns its result; setDataSource
	 * and seekTo treat 0 as success.
	 */
	public int _newPlayer() { return decoder.newPlayer(); }
	public void _releasePlayer() { decoder.releasePlayer(); }
	public int _setDataSource(String path, int startPos) { return decoder.setDataSource(path, startPos); }
	public int _start() { return decoder.start(); }
	public int _pause() { return decoder.pause(); }
	public int _stop() { return decoder.stop(); }
	public int _prepare() { return decoder.prepare(); }
	public int _prepareAsync() { return decoder.prepareAsync(); }
	public int _seekTo(int time) { return decoder.seekTo(time); }
	public int _getVideoWidth() { return decoder.getVideoWidth(); }
	public int _getVideoHeight() { return decoder.getVideoHeight(); }
	public int _close() { return decoder.close(); }
	public int _getDuration() { return decoder.getDuration(); }
	
	public static void _setDebugInfo(boolean isDebug) { NativeDecoder.setDebugInfo(isDebug); }
	public int _setDisplay(SurfaceView surfaceView) { return decoder.setDisplay(surfaceView); }
	
	public static class Error {
		public static final int OPEN_ERR_FORMAT  = 1;
		public static final int OPEN_ERR_IO      = 2;
		public static final int OPEN_ERR_TIMEOUT = 3;
		public static final int OPEN_ERR_UNKNOWN = 4;
		
		/**
		 * This equals 2097154, well apart from the open codes 1 to 4.
		 */
		public static final int NETWORK_ERR  = 2 * 1024 * 1024 + 2;			
	}
	
	/**
	 * These are plain int codes stored in playerState, and play and pause compare against them
	 * directly.
	 */
	public static class PlayerState {
		public static final int STATE_IDLE = 0;
		public static final int STATE_INITIALIZED = 1;
		public static final int STATE_OPENING = 2;
		public static final int STATE_OPENED = 3;
		public static final int STATE_SEEKING = 4;
		public static final int STATE_BUFFERING = 5;
		public static final int STATE_PAUSED = 6;
		public static final int STATE_PLAY_WAIT = 7;		
		public static final int STATE_PLAYING = 8;
		public static final int STATE_PLAY_COMPLETE = 9;		
		
		public static final int STATE_CLOSED   = 10;
		public static final int STATE_END      = 11;
	}
}
