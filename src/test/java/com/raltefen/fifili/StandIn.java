package com.raltefen.fifili;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: the stand-in server of stubs/server, and waiting for the app's requests to come back. */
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
}
