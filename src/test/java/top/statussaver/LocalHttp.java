/*
 * Runs a loopback HTTP server for tests and holds static helpers they share. Each request is
 * answered from files by its path, on a cached thread pool so that answers held back by gate do
 * not stall the server's other work. Tests fill files, build links with url and close the server,
 * usually with try-with-resources. The helpers clear FileProvider's per-process cache, make noise
 * PNGs, and pump the Robolectric main looper until a condition holds.
 */
package top.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;


import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;


/** Test helper: a local HTTP server on 127.0.0.1 serving the bytes put in files (else 404). */
public final class LocalHttp implements AutoCloseable {
    /**
     * Keyed by path only, such as "/gift.png". It is concurrent because handler threads read it
     * while the test writes.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When set, every answer waits until it opens. */
    public volatile CountDownLatch gate;
    private final HttpServer server;

    public LocalHttp() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Blocks the handler thread until the latch opens; an interrupt is swallowed and
                // the answer is sent anyway.
                if (gate != null) gate.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange and releases its streams.
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** FileProvider keeps each authority's roots for the process; every test has new app dirs. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A PNG of noise, so it is some kilobytes long. */
    public static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes on every run, and random pixels barely compress, so
        // even 32 by 32 pixels make a few kilobytes.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper (and its clock) until done holds: background threads post their results to it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each turn advances Robolectric's clock by 10 ms and runs what is due, then sleeps 10
            // ms of real time so background threads can finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
