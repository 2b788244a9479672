package com.brarilin.letsbehonest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import stubs.gameserver.GameServer;

/** Every test runs on the app's runner against a fresh game-server stand-in. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void stopServer() {
        GameServer.minVersion = "1.0";
        server.stop();
    }
}
