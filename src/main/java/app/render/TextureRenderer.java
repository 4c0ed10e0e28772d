/*
 * Declares what a renderer into a SurfaceTexture must provide: binding a surface of a given size,
 * playback controls including seeking and looping, and queries for position, duration, progress
 * and volume. Viewport holds a width and height; as a non-static inner class it can only be
 * created through a TextureRenderer instance.
 */
package app.render;

import android.graphics.SurfaceTexture;

public abstract class TextureRenderer
{
    public abstract boolean setLooping(int path);

    public abstract Viewport getViewport();

    public abstract void bindSurface(int width, int height, SurfaceTexture surface);

    public abstract void play();
    public abstract void pause();
    public abstract void stop();
    public abstract void release();
    public abstract boolean isPlaying();
    public abstract float getVolume();
    public abstract float getProgress();
    public abstract boolean seekTo(float time);
    public abstract float getPosition();
    public abstract float getDuration();

    public final class Viewport
    {
        public int width, height;

        public Viewport(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public int getHeight()
        {
            return height;
        }

        public int getWidth()
        {
            return width;
        }
    }
}
