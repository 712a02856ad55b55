package com.telnelio;

import org.junit.After;
import org.junit.Before;

import server.StubServer;

/** Base of the app's tests: the replacement server on the app's port, and a fresh app for each test. */
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", 8089));
        AppDriver.bindSpiceServices();
    }

    @After
    public void stopServer() {
        AppDriver.closeAll();
        server.stop();
    }
}
