/*
 * Wraps the SurfaceView that MediaPlayerRenderer.CreateRenderer returns and lets callers place it,
 * size its surface and show or hide it. As a BasePlayer size and frame listener, it only logs the
 * values it gets and does not resize or draw anything.
 */
package com.valravia.player.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.valravia.player.sdk.player.BasePlayer;

/**
 * 视频渲染
 */
public class MediaPlayerVideoView implements BasePlayer.OnVideoSizeChangedListener, BasePlayer.OnRenderVideoFrameListener{
	private Context context;
	private SurfaceView surfaceView;
	
	public MediaPlayerVideoView(Context context)
	{
		this.context = context;
		this.surfaceView = MediaPlayerRenderer.CreateRenderer(context, true);
	}
	
	public SurfaceView getVideoView()
	{
		return this.surfaceView;
	}
	
	public void setVideoViewSize(int width, int height)
	{
		// Sizing and visibility calls do nothing when the factory gave no view.
		if (this.surfaceView != null)
		{
			// setFixedSize sets the surface buffer size in pixels, apart from the view's layout
			// size.
			this.surfaceView.getHolder().setFixedSize(width, height);
		}
	}
	
	public void setVisibility(boolean isVisibility)
	{
		if (this.surfaceView != null)
		{
			// GONE rather than INVISIBLE, so the hidden view also takes no layout space.
			this.surfaceView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		}
	}

	
	/***********************-------本地播放器回调信息监听-------*******************************/
	@Override
	public void onRenderVideoFrame(Bitmap buffer, Rect rect) {
		// The bitmap is not drawn here; only the rectangle is logged.
		Log.d("MediaPlayerVideoView", "onRenderVideoFrame rect=" + rect);
	}

	@Override
	public void onVideoSizeChanged(BasePlayer player, int width, int height) {
		Log.d("MediaPlayerVideoView", "onVideoSizeChanged width=" + width + ",height=" + height);
	}
}
