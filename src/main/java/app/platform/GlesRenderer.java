/*
 * Reports GL surface events to native code through AppActivity, and leaves onDrawFrame to
 * subclasses. On creation it reads the renderer name from the AppFeatures.json asset, queries the
 * GL version, and settles whether the EGL context is kept on pause. It then packs those, together
 * with a screen-size class, into one int for native_onSurfaceCreated. On each size change it marks
 * the surface ready and sends rotation, size and density. tryBeginFrame refuses frames until that
 * first change, and both callbacks reset frameIndex to -1 so the next frame counts from 0.
 */
package app.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public abstract class GlesRenderer implements GLSurfaceView.Renderer
    {
	//  publicly readable settings
	public String glVersion;
	/**
	 * Set by onSurfaceChanged and never cleared in this class, so after the first size change
	 * frames are allowed even across re-creation of the surface.
	 */
	public boolean surfaceReady;
	public String rendererName = "GL3";
	public int frameIndex;
	/**
	 * Counts onSurfaceCreated calls over the renderer's lifetime; it is never reset.
	 */
	public int createCount;

	/**
	 * Try to begin a frame.
	 *
	 * @param gl  the GL context
	 * @return true if the surface is ready, in which case the frame index is advanced
	 */
	public boolean tryBeginFrame(GL10 gl)
        {
        if (!surfaceReady)
            return false;
        frameIndex++;
        return true;
        }

	/**
	 * Call when the surface changes size.
	 *
	 * @param gl      the GL interface
	 * @param width   the new width of the surface, in pixels
	 * @param height  the new height of the surface, in pixels
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
        {
        // Resetting here as well as on creation means a resize also restarts the count, so the
        // next tryBeginFrame yields 0.
        frameIndex = -1;
        surfaceReady = true;
        AppActivity activity = AppActivity.instance;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        AppActivity.native_onDisplayGeometryChanged(rotation, width, height, densityDpi);

        }

	/**
	 * Call when the drawing surface is (re)created.
	 *
	 * @param gl      the GL interface
	 * @param config  the EGL configuration
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        loadFeatures(AppActivity.instance, "AppFeatures.json");
        frameIndex = -1;
        // Incremented before the check, so the second creation logs a count of 2.
        if (++createCount > 1)
            Log.w("GLESRenderer", "Renderer has been re-created " + createCount + " times ");
        // Without the view instance, glVersion is not queried and nothing is reported to native
        // code for this creation.
        if (GLESSurfaceView.instance == null)
            {
            Log.w("GLESRenderer", "No GLESSurfaceView!");
            return;
            }

        queryGlStrings(gl, config);

        // a context still marked as preserved here means preserving failed; stop preserving it
        if (GLESSurfaceView.instance.preserveContext)
            {
            GLESSurfaceView.preserveContextFailed = true;
            GLESSurfaceView.instance.preserveContext = false;
            Log.w("GLESRenderer", "PreserveEGLContextOnPause failed!");
            }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !GLESSurfaceView.preserveContextFailed)
            {
            // On API 11 and later, with no earlier failure, the view's current preserve setting is
            // adopted. Once preserveContextFailed is set, this class never sets it back, so
            // preservation stays off.
            GLESSurfaceView.instance.preserveContext = GLESSurfaceView.instance.getPreserveEGLContextOnPause();
            }
        else
            {
            GLESSurfaceView.instance.preserveContext = false;
            }
        Log.w("GLESRenderer", "PreserveEGLContextOnPause: " + GLESSurfaceView.instance.preserveContext);

        Configuration configuration = AppActivity.instance.getResources().getConfiguration();
        // Keeps only the size bits of screenLayout. TV devices and models whose name starts with
        // AFT replace them with 32.
        int layout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (hasTelevisionFeature(AppActivity.instance))
            layout = 32;
        // treat AFT models as TV
        if (android.os.Build.MODEL.startsWith("AFT"))
            layout = 32;

        // Bit 0 is the preserve flag, bits 8 and up hold the layout, and bits 16 and up the GL
        // major version. E.g. preserved, layout 2 and major 3 give 1 | 512 | 196608 = 197121.
        // Layout 32 shifts to 8192, which stays below bit 16.
        int status = (GLESSurfaceView.instance.preserveContext ? 1 : 0) | (layout << 8) | (getGlMajorVersion() << 16);

        AppActivity.native_onSurfaceCreated(status);

        }

	public final void queryGlStrings(GL10 gl, EGLConfig config)
        {
        gl.glGetString(GL10.GL_RENDERER);
        glVersion = gl.glGetString(GL10.GL_VERSION);

        }

	/**
	 * Stays 2 unless the API level is 19 or higher and the renderer is GL3. In that case the third
	 * word of the version string, such as "3.2" in "OpenGL ES 3.2 ...", gives 3. A non-numeric
	 * major part throws NumberFormatException.
	 */
	public int getGlMajorVersion()
        {
        int major = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rendererName.equals("GL3"))
            {
            String[] version = glVersion.split(" ");     // third word holds {major}.{minor}
            if (version.length >= 3)
                {
                String[] versionNo = version[2].split("\\.");
                if (versionNo.length >= 2)
                    {
                    major = Integer.parseInt(versionNo[0]);
                    versionNo[1] = versionNo[1].replaceAll("([^0-9].+)", "");
                    }
                }
            }
        return major;
        }

	/**
	 * A missing or unreadable asset returns early and keeps the current rendererName. A missing
	 * presentation object is logged, and a missing renderer key falls back to GL3.
	 */
	public void loadFeatures(Context context, String featureFile)
        {
        new HashMap<String, String>();
        String jsonText = "";
        try
            {
            InputStream is = context.getAssets().open(featureFile);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonText = new String(buffer, "UTF-8");

            }
        catch (IOException ex)
            {
            ex.printStackTrace();
            return;
            }

        try
            {
            JSONObject json = new JSONObject(jsonText);
            String name = "presentation";
            json = json.getJSONObject(name);
            if (json != null)
                {
                rendererName = json.optString("renderer", "GL3");
                }

            }
        catch (JSONException x)
            {
            x.printStackTrace();
            }

        }

	/**
	 * False below API 21; otherwise true when either the television or the leanback feature is
	 * present.
	 */
	public boolean hasTelevisionFeature(AppActivity activity)
        {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        }
    }
