/*
 * Checks that a VideoPlayerView given a media path starts playing once its surface is created, and
 * releases its player when the surface is destroyed. Robolectric's shadow media player stands in
 * for the real one, and the test captures the shadow of the player the view creates so it can
 * inspect that player's state afterwards.
 */
package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import app.platform.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video view of an older version: the player that it builds for its surface.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void thePlayerPlaysOnItsSurfaceAndIsReleasedWithIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String path = "file:///sdcard/intro.mp4";
        // The shadow player can only prepare a data source with registered media info; 5000 is the
        // clip's duration in milliseconds and 0 its preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-element array lets the lambda store the created player's shadow; it stays null
        // if the view never creates a player.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);

        VideoPlayerView view = new VideoPlayerView(activity, null);
        view.setMediaPath(path);
        view.surfaceCreated(view.getHolder());
        Game.idle();
        assertTrue(view.isPlaying());

        view.surfaceDestroyed(view.getHolder());
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
