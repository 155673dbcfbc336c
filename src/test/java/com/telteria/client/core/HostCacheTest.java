/*
 * Tests HostCache.lookupHost against a local MockWebServer set as the lookup URL. Replies with
 * nssList or nss reach the listener and are cached per app id, and the fst list is sent
 * comma-joined. Errcode replies are reported without a retry, while unreadable replies are
 * reported and retried after a delay. A lookup made long after the previous request skips that
 * delay.
 */
package com.telteria.client.core;

import com.telteria.client.SyncError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HostCache is one process-wide cache, so each test looks up an app id of its own.
 */
public class HostCacheTest {

    private MockWebServer server;

    /**
     * Listener that records hosts and errors and opens a latch on the first of each, so tests can
     * wait with a timeout.
     */
    private static class Recorder implements HostCache.HostListener {
        final CountDownLatch received = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        /**
         * Synchronized and volatile because callbacks may arrive on a library thread while the
         * test thread reads them.
         */
        final List<SyncError> errors = Collections.synchronizedList(new ArrayList<SyncError>());
        volatile List<String> hosts;

        @Override
        public void onHostsReceived(List<String> host) {
            hosts = host;
            received.countDown();
        }

        @Override
        public void onError(SyncError error) {
            errors.add(error);
            failed.countDown();
        }
    }

    @Before
    public void startLookupServer() throws IOException {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before each test because each server gets a new port; the appId and fst query
        // parameters are appended to this base.
        System.setProperty("telteria.lookupUrl", "http://127.0.0.1:" + server.getPort() + "/v1/lookup");
    }

    @After
    public void stopLookupServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void nssListReplyIsDeliveredThenServedFromTheCache() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"nssList\":[\"a1:7001\",\"a2:7002\"]}"));
        Recorder first = new Recorder();
        HostCache.getInstance().lookupHost("cacheapp", new ArrayList<String>(), first);
        assertTrue(first.received.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a1:7001", "a2:7002"), first.hosts);
        // The app id goes in the appId query parameter; with an empty list, no fst parameter is
        // sent.
        assertEquals("/v1/lookup?appId=cacheapp", server.takeRequest().getPath());

        Recorder second = new Recorder();
        HostCache.getInstance().lookupHost("cacheapp", new ArrayList<String>(), second);
        // The latch is already at zero: the cached answer was delivered synchronously inside
        // lookupHost.
        assertEquals(0, second.received.getCount());
        assertEquals(Arrays.asList("a1:7001", "a2:7002"), second.hosts);
        // Still one request in total, so the second lookup never reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void fstIsSentJoinedAndASingleNssIsDelivered() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"nss\":\"b3\"}"));
        Recorder recorder = new Recorder();
        HostCache.getInstance().lookupHost("fstapp", Arrays.asList("b1", "b2"), recorder);
        assertTrue(recorder.received.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("b3"), recorder.hosts);
        // The fst list is joined with commas into a single fst parameter.
        assertEquals("/v1/lookup?appId=fstapp&fst=b1,b2", server.takeRequest().getPath());
    }

    @Test
    public void errcodeReplyIsReportedAndStopsTheRetries() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errcode\":40004,\"message\":\"no host\"}"));
        // Queued to catch a retry: if one were sent, hosts would be received.
        server.enqueue(new MockResponse().setBody("{\"nssList\":[\"c1\",\"c2\"]}"));
        Recorder recorder = new Recorder();
        HostCache.getInstance().lookupHost("errapp", new ArrayList<String>(), recorder);
        assertTrue(recorder.failed.await(10, TimeUnit.SECONDS));
        // The errcode and message from the reply become the SyncError's code and message.
        assertEquals(40004, recorder.errors.get(0).getCode());
        assertEquals("no host", recorder.errors.get(0).getMessage());
        // Longer than the delay before any retry would be sent.
        assertFalse(recorder.received.await(6, TimeUnit.SECONDS));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void replyThatIsNotJsonReportsAnErrorThenRetries() throws Exception {
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"nssList\":[\"d1\",\"d2\"]}"));
        Recorder recorder = new Recorder();
        HostCache.getInstance().lookupHost("retryapp", new ArrayList<String>(), recorder);
        // Waits 20 seconds because the retry is only sent after the retry delay.
        assertTrue(recorder.received.await(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("d1", "d2"), recorder.hosts);
        assertEquals(1, recorder.errors.size());
        // The unreadable reply produced exactly one error, code 26003, before the retry succeeded.
        assertEquals(26003, recorder.errors.get(0).getCode());
    }

    @Test
    public void lookupLongAfterTheLastRequestIsSentWithoutTheRetryDelay() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"nss\":\"e1\"}"));
        server.enqueue(new MockResponse().setBody("{\"nss\":\"e2\"}"));
        Recorder first = new Recorder();
        HostCache.getInstance().lookupHost("quickapp", new ArrayList<String>(), first);
        assertTrue(first.received.await(10, TimeUnit.SECONDS));
        // Reads the private retryDelay field reflectively, so the test waits exactly as long as
        // HostCache would.
        Field retryDelay = HostCache.class.getDeclaredField("retryDelay");
        retryDelay.setAccessible(true);
        long delay = (Long) retryDelay.get(HostCache.getInstance());
        // The last request was sent at least this long ago, so no wait is left.
        Thread.sleep(delay);

        Recorder second = new Recorder();
        long start = System.currentTimeMillis();
        HostCache.getInstance().lookupHost("quickapp", Arrays.asList("e1"), second);
        assertTrue(second.received.await(10, TimeUnit.SECONDS));
        // Finishing in less than one retryDelay shows that the request went out without waiting.
        assertTrue(System.currentTimeMillis() - start < delay);
    }
}
