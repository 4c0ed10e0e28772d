package com.dorrovo.brotherhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrovo.v3x.GLESSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void reset() {
        Game.reset();
    }

    @Test
    public void startGameBringsUpTheSurface() {
        BrotherhoodActivity activity = Game.started();
        System.out.println(Game.engine());
        assertNotNull(GLESSurfaceView.instance);
        assertTrue(Game.engine().toString(), Game.engine().contains("AppActivity.native_onInitUUID(\"unknown\")"));
    }
}
