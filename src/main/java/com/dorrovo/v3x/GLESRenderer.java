/*
 * Base GL renderer that counts frames and passes each drawn frame number to
 * AppActivity.mSingleton.onDrawFrame. Drawing is skipped until onSurfaceChanged sets mValid. Each
 * surface creation or size change resets mFrame to -1, so the next drawn frame is numbered 0.
 * Surface creation also records the GL renderer and version strings and decides whether
 * GLESSurfaceView keeps its EGL context on pause.
 */
package com.dorrovo.v3x;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract public class GLESRenderer implements GLSurfaceView.Renderer
{
	public int mFrame;
    public boolean mValid;
    public int mRefCount;
    public String mRendererName;
    public String mVersion;	

    /**
     * mFrame is incremented before returning true, so after a reset to -1 the first allowed frame
     * is 0.
     */
    public Boolean canDrawFrame(GL10 gl)
    {
		if(mValid == false) return false;
		mFrame++;
		return true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mFrame = -1;
		mValid = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mFrame = -1;
		mRefCount++;
		if(mRefCount>1) Log.w("GLESRenderer", "Renderer has been re-created "+mRefCount+" times ");
		if((GLESSurfaceView.mSingleton == null)) Log.w("GLESRenderer", "No GLESSurfaceView!");
		else
		{
			checkRenderer(gl, config);
			// Preserving was on, yet the surface was created again, so the context was lost. The
			// static flag then keeps later creations from re-enabling it, and before Honeycomb
			// preserving is always off.
			if(GLESSurfaceView.mSingleton.mPreserveGLContext ) 
			{
				GLESSurfaceView.mRendererIsLyingAboutPreserving = true;
				GLESSurfaceView.mSingleton.mPreserveGLContext = false;
				Log.w("GLESRenderer", "PreserveEGLContextOnPause failed!");
			}
			else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && !GLESSurfaceView.mRendererIsLyingAboutPreserving )
				 GLESSurfaceView.mSingleton.mPreserveGLContext = GLESSurfaceView.mSingleton.getPreserveEGLContextOnPause();
			else 
				GLESSurfaceView.mSingleton.mPreserveGLContext = false;
			Log.w("GLESRenderer", "PreserveEGLContextOnPause: "+GLESSurfaceView.mSingleton.mPreserveGLContext);
		}
	}				

	private void checkRenderer(GL10 gl, EGLConfig config) 
	{
		mRendererName = gl.glGetString(GL10.GL_RENDERER);
		mVersion = gl.glGetString(GL10.GL_VERSION);
	}

	/**
	 * True only on Lollipop or later when the device reports the television or leanback feature.
	 */
	public boolean isDirectToTV(AppActivity context) 
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return false;

		if (context.getPackageManager().hasSystemFeature("android.hardware.type.television") || context.getPackageManager().hasSystemFeature("android.software.leanback"))
			return true;
		else
			return false;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if(canDrawFrame(gl) != false) AppActivity.mSingleton.onDrawFrame(mFrame);
	}				
}
