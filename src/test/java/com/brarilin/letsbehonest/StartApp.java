package com.brarilin.letsbehonest;

import com.brarilin.letsbehonest.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.gameserver.GameServer;

/**
 * The README's start command: MainActivity launched as the launcher would, with the server and billing
 * stand-ins; saves target/screens/start.png and prints the screen's name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            MainActivity a = new Harness().launch();
            Harness.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            Harness.idle();
            System.out.println("Screen shown: " + Harness.shown(a) + " -> "
                    + Harness.screenshot(a, "start").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
