package cn.obbetor.android.client;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test against the server stand-in: started on a free port before each test, stopped after it. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
