package com.dorrovo.v3x;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's GL surface: one instance at a time, reached through the static instance. Subclasses
 * supply the renderer and the app notification state.
 */
public abstract class GLESSurfaceView extends GLSurfaceView
{
    /**
     * Frames drawn by the renderer are handed to the activity through drawFrame.
     */
    public interface Callbacks
    {
        void drawFrame(int frameIndex);
    }

    public static GLESSurfaceView instance;
    /**
     * Set once a context that should have been preserved was created again; preserving then stays
     * off.
     */
    public static boolean preserveContextFailed;
    public boolean preserveContext;

    public GLESSurfaceView(Context context)
    {
        super(context);
        // Each new view replaces the one held before.
        instance = this;
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        // createRenderer runs inside this superclass constructor, before a subclass's own field
        // initialisers have run.
        setRenderer(createRenderer());
    }

    public abstract int getAppNotification();

    public abstract Renderer createRenderer();
}
