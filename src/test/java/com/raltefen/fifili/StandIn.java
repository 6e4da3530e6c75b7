package com.raltefen.fifili;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

/** Test helper: the stand-in server of stubs/server, and waiting for the app's requests to come back,
 * or answering them all through a proxy. */
final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in server on the port the app's settings name, once per JVM. */
    static void start() {
        try {
            // StandInServer is in the unnamed package (it also runs as a single-file program), so it can't be imported.
            Class.forName("StandInServer").getMethod("start", int.class).invoke(null, 18089);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (where Volley delivers) until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the screen while every request is answered by body (null: HTTP 500) through a proxy, until shown. */
    static <T extends Activity> T answered(String body, Class<T> screen, BooleanSupplier shown) throws Exception {
        try (AutoCloseable proxy = proxy(body)) {
            T activity = Robolectric.buildActivity(screen).setup().get();
            await(shown);
            return activity;
        }
    }

    /** Answers every request by body (null: HTTP 500) through a proxy, until closed. */
    static AutoCloseable proxy(String body) throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] b = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 500 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        proxy.start();
        AutoCloseable route = route(proxy.getAddress().getPort());
        return () -> {
            route.close();
            proxy.stop(0);
        };
    }

    /** No request gets an answer, as when the network is down (a proxy on a closed port), until closed. */
    static AutoCloseable offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            return route(closed.getLocalPort());
        }
    }

    private static AutoCloseable route(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return () -> {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        };
    }
}
