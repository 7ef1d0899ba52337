/*
 * Reads the server port from the app's API setting when the class loads, so the app and the tests
 * talk to the same local server. start() copies the seed data, launches the server as its own Java
 * process and polls the port until it accepts connections. records() then reads back what the app
 * sent. PORT and DATA are shared by every caller, and start() has to run before records().
 */
package com.cybevia.core;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the replacement server of stubs/server once per test run, on the port the app's API
 * setting names, with a copy of its data in target/server-data that a test may edit.
 */
public final class Backend {
    public static final int PORT = port();
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final Path DATA = Path.of("target/server-data");

    private static int port() {
        try {
            Matcher m = Pattern.compile("name=\"API\">http://127\\.0\\.0\\.1:(\\d+)")
                    .matcher(Files.readString(Path.of("src/main/res/values/settings.xml")));
            // If the setting is absent, group(1) throws, and the catch reports it as "no API
            // setting".
            m.find();
            return Integer.parseInt(m.group(1));
        } catch (Exception e) {
            throw new IllegalStateException("no API setting", e);
        }
    }

    public static synchronized void start() throws Exception {
        // A port that already accepts a connection counts as started, so later calls in the same
        // run keep the one server and any data a test has edited.
        if (isUp()) {
            return;
        }
        Path source = Path.of("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The source root relativizes to an empty path and so maps to DATA itself.
                // Files.walk lists a directory before its contents, so each parent exists before
                // files are copied into it.
                Path target = DATA.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // The server runs as a single-file source program, with the port and the data directory as
        // its arguments.
        final Process process = new ProcessBuilder(java, "stubs/server/BackendServer.java", String.valueOf(PORT), DATA.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits at most 300 × 100 ms, about 30 s, and then returns whether or not the port
        // answers.
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The records the server stored in one collection (feedbacks, orders, guests, ...). */
    public static JSONArray records(String collection) throws Exception {
        // GETs /debug/<collection> and returns the "data" array of the JSON object it answers. An
        // HTTP error status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/debug/" + collection).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }
}
