/*
 * Runs one local Python server process for the whole JVM and gives tests access to it. start
 * launches the process once, keeps its base URL in a static field and copies that URL into the
 * "sdk.url" system property on every call. A daemon thread stores each line the server prints in
 * console. code reads SMS codes from that log, and post sends form requests; post always goes
 * through start first.
 */
package com.sdk.leoapplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the stand-in server of stubs/ once per JVM and points the SDK's base-URL setting at it. */
public final class StandIn {
    private static String base;
    /**
     * The drain thread appends to this list while test threads read it, so it is a copy-on-write
     * list.
     */
    private static final List<String> console = new CopyOnWriteArrayList<>();

    public static synchronized String start() throws Exception {
        if (base == null) {
            // Merging stderr into stdout puts both streams in the same reader and into console.
            Process process = new ProcessBuilder("python3", "stubs/sdk_server.py", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // This blocks until the server prints its first line. If the process exits first, this
            // is null and the substring call throws; a line without "http" gives indexOf -1 and
            // throws as well.
            String first = reader.readLine();
            base = first.substring(first.indexOf("http"));
            // It keeps reading after the first line so the server's output pipe never fills up and
            // stalls it.
            Thread drain = new Thread(() -> {
                try {
                    for (String line; (line = reader.readLine()) != null; ) console.add(line);
                } catch (Exception ignored) {
                }
            });
            // Daemon, so the endless read does not keep the JVM alive.
            drain.setDaemon(true);
            drain.start();
        }
        // This is set on every call, not only the first, so a test that pointed the SDK elsewhere
        // can restore the server by calling start again.
        System.setProperty("sdk.url", base);
        return base;
    }

    /** The last SMS code the server printed for this phone ("sms PHONE TYPE CODE" lines). */
    public static String code(String phone) throws InterruptedException {
        // 50 passes with 20 ms sleeps give about one second of polling before null is returned.
        for (int i = 0; i < 50; i++) {
            // The scan runs newest to oldest, so a phone's latest code wins; the type in parts[2]
            // is not checked.
            for (int j = console.size() - 1; j >= 0; j--) {
                String[] parts = console.get(j).split(" ");
                if (parts.length == 4 && parts[0].equals("sms") && parts[1].equals(phone)) return parts[3];
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Posts a form to ?method=METHOD and returns the reply's text, e.g. to register an account. */
    public static String post(String method, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // keyValues alternates key and value and needs an even length. Only values are
        // URL-encoded, e.g. ("a", "x y", "b", "1") gives "a=x+y&b=1".
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "?method=" + method).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder reply = new StringBuilder();
            // Lines are joined without separators.
            for (String line; (line = in.readLine()) != null; ) reply.append(line);
            return reply.toString();
        }
    }

    /** Every line the server printed so far (requests it logs, SMS codes). */
    public static List<String> console() {
        // This is the live list, not a copy, so callers also see lines added later.
        return console;
    }
}
