/*
 * Tests how the solution is fetched: resolving the gateway, loading through SolutionLoader,
 * revalidating the disk copy by its modification time, retrying answers that fail, and falling
 * back to the copy held in memory. Each test starts a server and sets up FileCache2 with the
 * Robolectric application. loadSolution and loadFrom block until the loader's callback delivers
 * either data or an error, then hand back whichever came first.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // FileCache2 must be set up before any loader resolves its file path.
        FileCache2.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MPSolution loadSolution() {
        AtomicReference<Object> result = new AtomicReference<>();
        new SolutionLoader(new WeakReference<>(context), SdkTestSupport.KEY)
                .load((data, error) -> result.set(data != null ? data : error));
        SdkTestSupport.waitFor(() -> result.get() != null, 10000);
        // The result's string is the failure message, so a failed load shows its error.
        assertTrue(String.valueOf(result.get()), result.get() instanceof MPSolution);
        return (MPSolution) result.get();
    }

    @Test
    public void solutionComesFromTheSetHostThroughTheGatewayAndIsRevalidated() throws Exception {
        AtomicReference<MIError> gatewayError = new AtomicReference<>();
        AtomicBoolean resolved = new AtomicBoolean();
        HttpClient2.resolveGateway(SdkTestSupport.KEY, error -> {
            gatewayError.set(error);
            resolved.set(true);
        });
        // getGateway is checked only after the callback has run, because resolution completes on
        // another thread.
        SdkTestSupport.waitFor(resolved::get, 10000);
        assertNull(gatewayError.get());
        assertNotNull(HttpClient2.getGateway());

        assertEquals(SdkTestSupport.KEY, loadSolution().getId());

        // The cached copy carries the server's Last-Modified; while it is current the server
        // answers 304 and the copy on disk is what the loader delivers.
        File cached = FileCache2.resolveFile(
                new SolutionLoader(new WeakReference<>(context), SdkTestSupport.KEY).getFilePath(), null);
        long stamp = cached.lastModified();
        // HTTP dates carry whole seconds, so a timestamp taken from Last-Modified is a multiple of
        // 1000 ms.
        assertTrue(stamp > 0 && stamp % 1000 == 0);
        String json = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        Files.write(cached.toPath(), json.replace("\"id\":\"demo\"", "\"id\":\"kept\"").getBytes(StandardCharsets.UTF_8));
        // The id is changed but the timestamp is restored, so the copy still counts as current;
        // getting "kept" back proves the body came from disk after a 304.
        cached.setLastModified(stamp);
        assertEquals("kept", loadSolution().getId());

        // An older copy is replaced by the server's.
        cached.setLastModified(stamp - 3600_000L);
        assertEquals(SdkTestSupport.KEY, loadSolution().getId());
        // The replaced file takes the server's timestamp again.
        assertEquals(stamp, cached.lastModified());
    }

    /** Loads through the loader, at another address of the server unless path is null. */
    private Object loadFrom(SolutionLoader loader, String path) {
        if (path != null) {
            // The loader's url is overwritten directly, so the next load fetches from this
            // address.
            loader.url = server.baseUrl() + path;
        }
        AtomicReference<Object> result = new AtomicReference<>();
        loader.load((data, error) -> result.set(data != null ? data : error));
        // The timeout is longer than the other waits because a load here goes through several
        // retries.
        SdkTestSupport.waitFor(() -> result.get() != null, 20000);
        return result.get();
    }

    @Test
    public void anAnswerThatDoesNotParseIsRetriedFiveTimesThenReported() {
        SolutionLoader loader = new SolutionLoader(new WeakReference<>(context), SdkTestSupport.KEY);
        // An image body does not parse as a solution, so the loader retries and finally reports an
        // error.
        assertTrue(loadFrom(loader, "/images/room.png") instanceof MIError);
        // Six requests are the first attempt plus five retries.
        assertEquals(6, server.requests.stream().filter(r -> r.equals("/images/room.png")).count());
    }

    @Test
    public void serverErrorsAfterTheRetriesFallBackToTheCopyInMemory() {
        SolutionLoader loader = new SolutionLoader(new WeakReference<>(context), SdkTestSupport.KEY);
        // This first load, from the loader's own address, leaves a copy of the solution in memory.
        assertTrue(loadFrom(loader, null) instanceof MPSolution);
        // Only the copy in memory is left, and the next address answers 500 (a time it cannot read).
        assertTrue(FileCache2.resolveFile(loader.getFilePath(), null).delete());
        String failing = "/demo/api/booking/bookable?fromUtc=never";
        Object result = loadFrom(loader, failing);
        assertTrue(String.valueOf(result), result instanceof MPSolution);
        // Six requests again: the fallback comes only after every retry has failed.
        assertEquals(6, server.requests.stream().filter(failing::equals).count());
    }
}
