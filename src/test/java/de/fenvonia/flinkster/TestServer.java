/*
 * Runs the stub server as a separate JVM on free loopback ports, wires the app to it, and offers
 * helpers to talk to the server and wait for its effects. start records the child process and base
 * URL in system properties. A later start in the same JVM uses them to end the previous server,
 * and post uses them to find the current one, so post needs start to have run first. waitFor pumps
 * the main looper so callbacks from the server's answers reach the UI.
 */
package de.fenvonia.flinkster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement server of stubs/server as a process on loopback, fresh for each call so that every
 * test sees the seeded data, and points the app's server settings at it.
 */
public class TestServer {

    /**
     * These system property keys outlive test instances within the JVM, which is how a process
     * started by one test is found by the next.
     */
    private static final String PROCESS = "stubserver.process";
    private static final String BASE = "stubserver.base";

    public static String start(Context context) {
        try {
            // A previous server is destroyed and awaited before the new one starts, so this JVM
            // never runs two at once.
            Object old = System.getProperties().get(PROCESS);
            if (old != null) {
                ((Process) old).destroy();
                ((Process) old).waitFor();
            }
            // Both ports are chosen by binding port 0 and releasing it, and the numbers are passed
            // to the server as arguments.
            int httpPort = freePort();
            int wsPort = freePort();
            // The child runs this JVM's java binary with its classpath, so the stub server classes
            // come from the test classpath. Stderr is merged into stdout so one reader sees all
            // output.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), "stubserver.StubServer", String.valueOf(httpPort),
                    String.valueOf(wsPort), "stubs/server/data.json").redirectErrorStream(true).start();
            System.getProperties().put(PROCESS, process);
            // The shutdown hook ends the child when the test JVM exits, even if no later start
            // replaces it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Blocks until the server prints a line starting with "stub server", taken as the
            // ready signal. End of output before that means the process died, and start fails.
            do {
                line = out.readLine();
                if (line == null) {
                    throw new IllegalStateException("stub server did not start");
                }
            } while (!line.startsWith("stub server"));
            // After the ready line, the remaining output is copied to System.out on a daemon
            // thread, so the child never stalls on a full pipe and the thread does not keep the
            // JVM alive.
            Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
            drain.setDaemon(true);
            drain.start();
            String base = "http://127.0.0.1:" + httpPort + "/";
            System.setProperty(BASE, base);
            // commit writes synchronously, so the app reads the new addresses as soon as start
            // returns. Each HTTP endpoint key gets the same base with its own path; the push key
            // gets the WebSocket port.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("hal3_url_standard", base + "hal3/")
                    .putString("hal3_url_test", base + "hal3/")
                    .putString("aping_url_standard", base + "aping/")
                    .putString("aping_url_test", base + "aping/")
                    .putString("identity_endpoint_test", base + "identity/")
                    .putString("identity_endpoint_staging", base + "identity/")
                    .putString("identity_endpoint_production", base + "identity/")
                    .putString("pusher_url", "ws://127.0.0.1:" + wsPort)
                    .putString("signup_url", base + "signup/de/wechsel")
                    .commit();
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a JSON body to the running server, as the agent's side or an operator would; returns the answer. */
    public static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BASE) + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream, so a refusal's body is
            // returned instead of surfacing as an IOException.
            return new String((connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while answers of the server arrive; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms make the 10 s limit. The condition is checked right after each idle,
        // so one already met returns without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    private static int freePort() throws IOException {
        // Port 0 lets the operating system pick a free port; the socket is closed on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
