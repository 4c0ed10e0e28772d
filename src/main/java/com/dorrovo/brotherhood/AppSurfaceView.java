package com.dorrovo.brotherhood;

import android.content.Context;
import android.content.res.Configuration;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESRenderer;
import com.dorrovo.v3x.GLESSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AppSurfaceView extends GLESSurfaceView
{
	public AppSurfaceView(Context context) {
		// The view is bound to the activity singleton, so that singleton must already be set when
		// this view is constructed.
		super((BrotherhoodActivity)AppActivity.mSingleton, context, false, 16, 0, false);
	}

	@Override
	public int getAppNotification() {
		return (AppActivity.native_hasAppNotifications() != 2) ? 0 : 2;
	}

	@Override
	public AppSurfaceView.Renderer createRenderer() {
		return new Renderer();
	}

	private static class Renderer extends GLESRenderer
	{
		static BrotherhoodActivity GetActivity() { return (BrotherhoodActivity)AppActivity.mSingleton; }

		@Override
		public void onDrawFrame(GL10 gl) {
			if(canDrawFrame(gl) != false) GetActivity().onDrawFrame(mFrame);
		}	

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			rlxApplication.onSurfaceChanged(
					/*width*/width,
					/*height*/height,
					/*screenRotation*/GetActivity().getWindowManager().getDefaultDisplay().getRotation(),
					/*screenDensity*/GetActivity().getResources().getDisplayMetrics().densityDpi);
			
			super.onSurfaceChanged(gl, width, height);
			// The recorded size is updated only when the surface is not downscaled; a downscaled
			// surface keeps the size recorded earlier.
			if( !GLESSurfaceView.mDownscaled )
			{
				GLESSurfaceView.mWidth = width;
				GLESSurfaceView.mHeight = height;
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			super.onSurfaceCreated(gl, config);
		    int layout = GetActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// TV devices report a dedicated layout value
			if( isDirectToTV(GetActivity()) ) layout = 32;
		    // The size class moves up to bits 8 and above, leaving bit 0 for the preserve-context
		    // flag; a TV turns this into 32<<8 = 0x2000.
		    layout = layout<<8;
		    // This runs after super.onSurfaceCreated because the base class may clear or set
		    // mPreserveGLContext, and the flag passed here must reflect that final value.
		    AppActivity.native_onInit(/*flags*/layout | 0x20000 | (AppSurfaceView.mSingleton.mPreserveGLContext?1:0));
			rlxApplication.setValid();
		}
	}
}
