package com.prilatra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FiServer;

/** CacheDownloader's rules: only a video of 50 000 B to 50 MiB is cached, once, and survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FiServer server;
    CacheDownloader downloader;
    File files;

    /** What one download reported. */
    static final class Outcome implements CacheDownloader.DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        String key;
        int size;
        boolean fromCache;
        Object error;

        public void onProgress(int progress) {}

        public void onSuccess(String key, int size, boolean isCache) {
            this.key = key;
            this.size = size;
            fromCache = isCache;
            done.countDown();
        }

        public void onError(Object error) {
            this.error = error;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        files = tmp.newFolder("files");
        new File(files, "video").mkdirs();
        Files.copy(new File("stubs/server/files/video/demo.mp4").toPath(), new File(files, "video/demo.mp4").toPath());
        Files.write(new File(files, "video/short.mp4").toPath(), new byte[49999]);
        Files.write(new File(files, "video/big.png").toPath(), new byte[60000]);
        server = new FiServer(files);
        downloader = new CacheDownloader();
        File dir = tmp.newFolder("cache");
        downloader.baseDir = dir.getPath();
        downloader.cache = DiskCache.open(dir);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Outcome download(String path) throws InterruptedException {
        Outcome outcome = new Outcome();
        downloader.downloadAsync(server.url() + path, outcome);
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void videoIsCachedOnceAndKeptAfterRestart() throws Exception {
        String url = server.url() + "/video/demo.mp4";
        long size = new File(files, "video/demo.mp4").length();
        Outcome first = download("/video/demo.mp4");
        assertNull(first.error);
        assertEquals(CacheDownloader.md5(url), first.key);
        assertEquals(size, first.size);
        assertFalse(first.fromCache);
        assertEquals(size, downloader.getCachedFile(first.key).length());

        Outcome second = download("/video/demo.mp4");
        assertTrue(second.fromCache);
        assertEquals(1, server.received("/video/demo.mp4").size());

        downloader.cache = DiskCache.open(new File(downloader.baseDir));
        assertEquals(first.key, downloader.findCachedKey(url));
    }

    @Test
    public void tooSmallOrNotVideoIsRefusedAndNotCached() throws Exception {
        for (String path : new String[] {"/video/short.mp4", "/video/big.png", "/video/missing.mp4"}) {
            Outcome outcome = download(path);
            assertTrue(path, outcome.error instanceof RuntimeException);
            assertNull(path, downloader.findCachedKey(server.url() + path));
        }
        assertTrue(String.valueOf(((Throwable) download("/video/short.mp4").error).getCause()).contains("file too small"));

        // a refused answer leaves the entry free: the same URL downloads once the server has the video
        Files.copy(new File(files, "video/demo.mp4").toPath(), new File(files, "video/missing.mp4").toPath());
        assertNull(download("/video/missing.mp4").error);
    }

    @Test
    public void redirectToTheVideoIsFollowed() throws Exception {
        // A jump the connection doesn't follow itself (such as http to https), answered as an html page.
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.getResponseHeaders().set("Location", server.url() + "/video/demo.mp4");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        cdn.start();
        HttpURLConnection.setFollowRedirects(false);
        try {
            Outcome outcome = new Outcome();
            downloader.downloadAsync("http://" + cdn.getAddress().getAddress().getHostAddress() + ":" + cdn.getAddress().getPort() + "/ad/1.mp4", outcome);
            assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
            assertNull(outcome.error);
            assertEquals(new File(files, "video/demo.mp4").length(), downloader.getCachedFile(outcome.key).length());
        } finally {
            HttpURLConnection.setFollowRedirects(true);
            cdn.stop(0);
        }
    }
}
