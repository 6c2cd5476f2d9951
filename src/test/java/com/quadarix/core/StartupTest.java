package com.quadarix.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void loadReachesReady() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isReady());
    }
}
