package com.solvirel.gudatvdroidtabapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the service stand-in, stubs/ServiceStub.java, once for the test run and points the
 * service client's service.url setting at it; waits for the screens' answers from it.
 */
public final class TestService {

    private static String url;

    /**
     * The method is synchronized and guarded by url, so one service process serves every test in
     * the JVM.
     */
    public static synchronized String start() throws IOException {
        if (url == null) {
            // Runs the single source file with this JVM's java launcher. Its errors go to the
            // test's own stderr.
            final Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ServiceStub.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Stops the process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            // The first line the process prints announces the service. The URL is everything from
            // "http" on.
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            url = line.substring(line.indexOf("http"));
            System.setProperty("service.url", url);
        }
        return url;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds.
        for (int i = 0; i < 200; i++) {
            // Runs posted UI-thread work, such as runOnUiThread results, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity that the screen starts, once its worker thread has answered. */
    public static Intent nextStartedActivity(Activity screen) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in next[0] as soon as it is
        // seen.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
