/*
 * Sends stored JSON log records to an HTTP endpoint as gzip-compressed protobuf posts. send parses
 * each record into a LogRecord and groups entries whose FrogHeader is equal. It then builds one
 * PostData per group and posts it over a connection from openConnection. Records that fail to
 * parse are left out of every group, so their keys are never reported as sent.
 */
package unnamed;

import android.util.Pair;

import com.vallenix.frog.v2.protobuf.Frog;
import com.google.protobuf.GeneratedMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups records by header and sends one protobuf post per header. Returns the keys of groups
 * whose post was answered with 200.
 */
public class HttpFrogSender implements FrogSender {

    private final String url;

    public HttpFrogSender(String url) {
        this.url = url;
    }

    @Override
    public Collection<String> send(List<Pair<String, String>> records) {
        Map<FrogHeader, Pair<Set<String>, List<FrogEntry>>> messages
                = new HashMap<FrogHeader, Pair<Set<String>, List<FrogEntry>>>();

        // The loop scans existing headers with equals and adds to the first match, otherwise it
        // starts a new group with this record's key and entry.
        for (Pair<String, String> record : records) {
            LogRecord logRecord = parseItem(record.second);
            if (logRecord == null) {
                continue;
            }

            boolean saved = false;
            for (FrogHeader header : messages.keySet()) {
                if (!header.equals(logRecord.getHeader())) {
                    continue;
                }
                Pair<Set<String>, List<FrogEntry>> entry = messages.get(header);
                entry.second.add(logRecord.getEntry());
                entry.first.add(record.first);
                saved = true;
                break;
            }
            if (!saved) {
                Set<String> keys = new HashSet<String>();
                List<FrogEntry> entries = new LinkedList<FrogEntry>();
                keys.add(record.first);
                entries.add(logRecord.getEntry());
                messages.put(logRecord.getHeader(), new Pair<Set<String>, List<FrogEntry>>(keys, entries));
            }
        }

        // A group's keys are added once its post is answered with 200.
        Set<String> sentKeys = new HashSet<String>();
        for (Map.Entry<FrogHeader, Pair<Set<String>, List<FrogEntry>>> toSend : messages.entrySet()) {
            Frog.PostData.Builder builder = Frog.PostData.newBuilder();
            builder.setHeader(toSend.getKey().toProto());
            for (FrogEntry entry : toSend.getValue().second) {
                builder.addEntry(entry.toProto());
            }
            Frog.PostData post = builder.build();
            // An IOException on one group leaves its keys out and moves on, so other groups can
            // still succeed. Example: records split 3 and 2 over two headers; if the second post
            // fails, only the first 3 keys return.
            try {
                if (post(post)) {
                    sentKeys.addAll(toSend.getValue().first);
                }
            } catch (IOException e) {
            }
        }

        return sentKeys;
    }

    /**
     * Closing the GZIP stream writes its trailer and closes the request body before the status is
     * read; disconnect runs in finally even when writing throws.
     */
    private boolean post(GeneratedMessage message) throws IOException {
        byte[] bytes = message.toByteArray();
        HttpURLConnection connection = openConnection();
        try {
            connection.connect();
            GZIPOutputStream gzip = new GZIPOutputStream(connection.getOutputStream());
            gzip.write(bytes);
            gzip.flush();
            gzip.close();
            return connection.getResponseCode() == 200;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Protected, so a subclass can override it and supply the connection. Requests are POSTs with
     * output enabled and caches off, with 10-second connect and read timeouts, and declare a
     * gzip-encoded protobuf body.
     */
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) statsUrl(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/x-google-protobuf;desc=\"http://app.example/android/102/release/frog.desc\";messageType=\"com.vallenix.frog.v2.protobuf.PostData\"; delimited=false");
        connection.setRequestProperty("Content-Encoding", "gzip");
        return connection;
    }

    /**
     * The setting "zebritz.server.http" (system property, host:port) points the stats POST at that
     * host, read on every post; without it the url stays as given.
     */
    private static URL statsUrl(String url) throws IOException {
        // getFile keeps the path and query of the given url; from it only the protocol and those
        // parts are reused, while host and port come from the property.
        URL given = new URL(url);
        String host = System.getProperty("zebritz.server.http");
        if (host == null || host.isEmpty()) {
            return given;
        }
        return new URL(given.getProtocol() + "://" + host + given.getFile());
    }

    /**
     * Returns null when the text is not valid JSON or when the LogRecord constructor throws a
     * JSONException; send skips such records.
     */
    private LogRecord parseItem(String text) {
        LogRecord logRecord = null;
        try {
            logRecord = new LogRecord(new JSONObject(text));
        } catch (JSONException e) {
        }
        return logRecord;
    }
}
