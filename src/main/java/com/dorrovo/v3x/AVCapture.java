/*
 * Streams camera preview frames into an OpenGL external (OES) texture. The constructor stores the
 * newest instance in a static field, and the static entry points forward to it, returning -1 when
 * none exists. Setup opens the camera, creates the texture and its SurfaceTexture once, tunes
 * frame rate, focus and stabilization, records the view angle and starts the preview.
 * onFrameAvailable only raises a flag, and updateTexImage latches a frame only when that flag is
 * set. Teardown releases the camera but keeps the texture and SurfaceTexture for the next setup.
 */
package com.dorrovo.v3x;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AVCapture implements SurfaceTexture.OnFrameAvailableListener 
{
    static final String LOG_TAG = "AVCapture";
    private static AVCapture AVCapture_instance = null;
    /**
     * Horizontal view angle in degrees, as the camera reports it; it stays 0 until a setup gets
     * past setParameters. GetCameraFOV converts it to radians, so 60 degrees gives about 1.047.
     */
    static float CameraFOV = 0;

    public static float GetCameraFOV()
    {
        return (float) Math.toRadians(CameraFOV);
    }
    
    /**
     * Returns the texture name on success. Returns -1 when no instance exists, the platform is
     * below API 15 or the preview cannot be attached. The device argument is not read.
     */
    public static int SetupAndStartCaptureSession(int device)
    {
        int iResult = -1;
        
        if (null != AVCapture_instance)
        {
            iResult = AVCapture_instance.setupAndStartCaptureSession();
        }
        
        return iResult;
    }
    
    /**
     * Returns 0 whenever an instance exists, even if no camera was open.
     */
    public static int StopAndTearDownCaptureSession(int inTextureName)
    {
        int iResult = -1;
        
        if (null != AVCapture_instance)
        {
            AVCapture_instance.stopAndTearDownCaptureSession(inTextureName);
            iResult = 0;
        }
        
        return iResult;
    }
    
    /**
     * Returns 0 whenever an instance exists, whether or not a new frame was latched.
     */
    public static int TextureFromCaptureSession()
    {
        int iResult = -1;
        
        if (null != AVCapture_instance)
        {
            AVCapture_instance.updateTexImage();
            iResult = 0;
        }

        return iResult;
    }
    
    /**
     * A later instance replaces an earlier one as the target of the static methods.
     */
    public AVCapture(Context inContext)
    {
        mContext = inContext;
        AVCapture_instance = this;
    }
    
    @SuppressWarnings("deprecation")
    private static void deleteTexture(int inTexture) 
    {
        int[] d = new int[1];
        d[0] = inTexture;
    }
    
    /**
     * Needs a current GL context on the calling thread. Generates one texture name, sets linear
     * filtering and edge clamping on the external target, then unbinds it so no binding is left
     * changed.
     */
    @TargetApi(15)
    private static int createTexture()
    {
        int[] texture = new int[1];
        GLES20.glGenTextures(1,texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR );
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
                
        return texture[0];
    }
    
    public int setupAndStartCaptureSession()
    {
        int iResult = -1;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            Log.v(LOG_TAG, "setupAndStartCaptureSession: not supported");
        }
        else
        {
            Log.v(LOG_TAG, "setupAndStartCaptureSession");
            mCamera = Camera.open();
            
            // Texture and SurfaceTexture are built on the first setup only and reused later, since
            // teardown keeps them. 0 marks that no texture exists yet, because glGenTextures never
            // returns 0 as a name.
            if (mTextureName == 0)
            {
                mTextureName = createTexture();
            }
            
            if (mSurface == null)
            {
                mSurface = new SurfaceTexture(mTextureName);
                mSurface.setOnFrameAvailableListener(this);
            }
            
            try 
            {
                Camera.Parameters param = mCamera.getParameters();
                List<int[]> fpslist = param.getSupportedPreviewFpsRange();
                // Ranges come in thousandths of a frame per second, so {15000, 60000} means 15 to
                // 60 and qualifies. Each qualifying entry overwrites the one before, so the last
                // listed range reaching from 30 or lower up to 60 or higher wins; with none, the
                // default range stays.
                for (int i = 0; i < fpslist.size(); i++)
                {
                    float lFpsMin = ((float) fpslist.get(i)[0])/1000;
                    float lFpsMax = ((float) fpslist.get(i)[1])/1000;
                    if (lFpsMin <= 30 && lFpsMax >= 60)
                    {
                        // A supported range is set as listed: a range that is not listed is refused.
                        param.setPreviewFpsRange(fpslist.get(i)[0], fpslist.get(i)[1]);
                    }
                }
                // Focus and stabilization are set only when supported, as setParameters rejects
                // values the camera does not list.
                if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }
                if (param.isVideoStabilizationSupported())
                {
                    param.setVideoStabilization(true);
                }
                // getParameters gives a copy: the settings take effect once set back.
                mCamera.setParameters(param);
                
				CameraFOV = param.getHorizontalViewAngle();
                Log.i(LOG_TAG, "Camera field of view: " + CameraFOV );

                // The preview target is attached before startPreview; an IOException here lands in
                // the catch below.
                mCamera.setPreviewTexture(mSurface);
                mCamera.startPreview();
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                Log.i(LOG_TAG, "Camera preview size: " + size.width + ", " + size.height );
                Log.v(LOG_TAG, "setPreviewTexture successful at texture ID " + mTextureName);
                iResult = mTextureName;
            } 
            catch (IOException ioe) 
            {
                Log.v(LOG_TAG, "setPreviewTexture failed");
                // No session runs, so the camera is released here.
                stopAndTearDownCaptureSession(mTextureName);
            }
        }
        
        return iResult;
    }
    
    /**
     * Only the camera is released; with no open camera the call only logs.
     */
    public void stopAndTearDownCaptureSession(int inTextureName)
    {
        Log.v(LOG_TAG, "stopAndTearDownCaptureSession");
        
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    
    /**
     * Must run on the thread whose GL context owns the texture; with no frame since the last latch
     * it does nothing.
     */
    public void updateTexImage()
    {
        if ((mSurface != null) && mConsume)
        {
            // Cleared before the latch, so a frame that arrives during it is flagged again.
            mConsume = false;
            mSurface.updateTexImage();
        }
    }
    
    /**
     * Volatile because onFrameAvailable can run on a different thread from updateTexImage.
     */
    volatile boolean mConsume;
    
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) 
    {
        mConsume = true;
    }    
    
    private SurfaceTexture mSurface;
    private Camera mCamera;
    private int mTextureName;
    private Context mContext;
}
