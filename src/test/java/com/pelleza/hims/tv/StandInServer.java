/*
 * Starts the Node server script as a child process, learns its port from its output, and calls its
 * admin API over HTTP. The constructor blocks until the server prints a "listening on " line or 20
 * s pass. A daemon thread reads the merged output and appends each line to a log shared with the
 * callers, which is why the log is a CopyOnWriteArrayList. admin sends a call and then waits until
 * that log shows the call arrived, so a test can rely on the server's state right after it
 * returns. close kills the process.
 */
package com.pelleza.hims.tv;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** Runs the hotel server stand-in (stubs/server) on a free port of 127.0.0.1, and calls its admin API. */
public class StandInServer implements AutoCloseable {
    public final String url;
    /** Every line the server printed, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Error output is merged into standard output, so the one reader thread sees both streams in
     * order.
     */
    private final Process process;

    public StandInServer(boolean echo) throws IOException, InterruptedException {
        // Port 0 lets the server take a free port, which it then reports in its "listening on "
        // line.
        process = new ProcessBuilder("node", new File("stubs/server/server.js").getAbsolutePath(), "--port", "0")
                .redirectErrorStream(true).start();
        // Released once the port is found or the output ends; the port sits in a one-element array
        // so the reader lambda can write it.
        CountDownLatch ready = new CountDownLatch(1);
        String[] port = new String[1];
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    log.add(line);
                    if (echo)
                        System.out.println("[server] " + line);
                    // Only the first such line sets the port; later lines are still logged.
                    if (port[0] == null && line.startsWith("listening on ")) {
                        port[0] = line.substring("listening on ".length()).trim();
                        ready.countDown();
                    }
                }
            } catch (IOException ignored) {
            }
            // Unblocks the constructor when the process exits or its output closes without ever
            // naming a port; on a latch already at zero this does nothing.
            ready.countDown();
        });
        // A daemon thread does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // A timeout or output that ended without a port both fail here, with every line printed so
        // far.
        if (!ready.await(20, TimeUnit.SECONDS) || port[0] == null)
            throw new IOException("the server stand-in did not start: " + log);
        url = "http://127.0.0.1:" + port[0];
    }

    /** The lines printed since line number mark, as a copy: the server goes on printing. */
    public List<String> logSince(int mark) {
        // Copying first keeps the size and the sub-list in step while the reader keeps appending;
        // a mark past the end makes subList throw.
        List<String> lines = new ArrayList<>(log);
        return lines.subList(mark, lines.size());
    }

    /** Whether the server printed a line with this text since line number from. */
    public boolean logged(String text, int from) {
        return logSince(from).stream().anyMatch(line -> line.contains(text));
    }

    /** Sends an admin call (GET when body is null) and returns the answer's body once the server has logged the call. */
    public String admin(String path, String body) throws IOException {
        // The size is taken before the request is sent, so the wait below looks only at lines
        // printed for this call.
        int before = log.size();
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        // A body makes the call a JSON POST; with null the connection stays a GET.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For codes of 400 and up the body is read from the error stream, since getInputStream
        // throws for them.
        boolean ok = connection.getResponseCode() < 400;
        try (Scanner scanner = new Scanner(ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            // With the "\A" delimiter the whole stream is one token; an empty body gives "".
            String answer = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            // Polls every 10 ms for up to 5 s for a line containing e.g. " /admin/reset room="; if
            // none appears it goes on after 5 s anyway.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && !logged(" " + path + " room=", before); )
                LockSupport.parkNanos(10_000_000);
            // An error is raised only after the wait, with the code and the server's answer.
            if (!ok)
                throw new IOException(path + ": " + connection.getResponseCode() + " " + answer);
            return answer;
        }
    }

    @Override
    public void close() {
        // Once the process is gone, the reader thread sees the end of its output and stops.
        process.destroy();
    }
}
