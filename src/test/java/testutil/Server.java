package testutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Runs the server stand-in (stubs/server) at the address the app is given (thermo.server), as a
 * separate program, the way the README starts it.
 */
public class Server {

    public static final String BASE = System.getProperty("thermo.server");
    private static Process process;

    public static synchronized void start() {
        start("1", "1.0");
    }

    /** Starts the server, or starts it again, reporting this app version as the latest. */
    public static synchronized void start(String versionCode, String versionName) {
        String running = versionCode + " " + versionName;
        if (process != null && process.isAlive() && running.equals(Server.running)) {
            return;
        }
        stop();
        URI uri = URI.create(BASE);
        try {
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ThermoServer.java",
                    String.valueOf(uri.getPort()), versionCode, versionName)
                    .redirectErrorStream(true).redirectOutput(new File("target/thermo-server.log")).start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Server.running = running;
        Runtime.getRuntime().addShutdownHook(new Thread(Server::stop));
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                return;
            } catch (IOException notYet) {
                sleep();
            }
        }
        throw new AssertionError("the server stand-in did not start");
    }

    private static String running;

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            process = null;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the server as another install of the app would: path, then name and value pairs. */
    public static String call(String path, String... params) {
        StringBuilder url = new StringBuilder(BASE).append(path).append('?');
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(url.toString()).toURL().openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
