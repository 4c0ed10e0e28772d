package app.engine.view;

import android.content.Context;

import com.dorrovo.brotherhood.rlxApplication;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

import app.platform.GlesRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameSurfaceView extends GLESSurfaceView
{
	public GameSurfaceView(Context context) {
		// The renderer reaches the activity through AppActivity.instance, so that singleton must
		// already be set when this view is constructed.
		super(context);
	}

	@Override
	public int getAppNotification() {
		// Any engine value other than 2 is reported as 0, so only state 2 passes through.
		return (AppActivity.native_hasAppNotifications() != 2) ? 0 : 2;
	}

	@Override
	public GameSurfaceView.Renderer createRenderer() {
		return new Renderer();
	}

	public static class Renderer extends GlesRenderer
	{
		/**
		 * The cast fails unless the running activity implements GLESSurfaceView.Callbacks.
		 */
		static GLESSurfaceView.Callbacks GetActivity() { return (GLESSurfaceView.Callbacks)AppActivity.instance; }

		@Override
		public void onDrawFrame(GL10 gl) {
			// A frame reaches the activity only when tryBeginFrame returns true.
			if(tryBeginFrame(gl)) GetActivity().drawFrame(frameIndex);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The packed flags reach the engine in super.onSurfaceCreated; from here on the
			// native lifecycle and key calls may run.
			super.onSurfaceCreated(gl, config);
			rlxApplication.setValid();
		}
	}
}
