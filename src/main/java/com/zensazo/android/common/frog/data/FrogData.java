/*
 * Collects an event path and ordered key/value extras, then turns them into a LogItem in a single
 * step. log fetches the shared logger, creates the item from the url, copies each extra as text
 * and passes the item back to the logger.
 */
package com.zensazo.android.common.frog.data;

import com.zensazo.android.common.frog.FrogConnector;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.FrogBuilder;
import unnamed.FrogItemLogger;
import unnamed.LogItem;

/**
 * One stats event. Its path parts make the url: ("/click", "About", "update") gives
 * "/click/About/update". extra adds key/value pairs, and log hands the event to the
 * FrogConnector, which stamps it with the header and sequence id and queues it for upload.
 */
public class FrogData implements FrogBuilder {

    private final String url;
    /**
     * LinkedHashMap keeps extras in the order first added; a repeated name replaces the value but
     * keeps its first position.
     */
    private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

    public FrogData(String... event) {
        StringBuilder builder = new StringBuilder();
        // Each part gets one leading slash unless it already has one: ("click", "/x") gives
        // "/click/x", an empty part adds a bare "/", and no parts give an empty url.
        for (String part : event) {
            if (!part.startsWith("/")) {
                builder.append('/');
            }
            builder.append(part);
        }
        this.url = builder.toString();
    }

    /**
     * Values are sent as their text; a null value is left out.
     */
    @Override
    public FrogData extra(String name, Object value) {
        extras.put(name, value);
        return this;
    }

    /**
     * Each call builds a fresh LogItem from the current extras, so calling log twice records the
     * event twice.
     */
    public void log() {
        FrogItemLogger logger = FrogConnector.getFrogConnector();
        LogItem item = logger.createFrogItem(url);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            Object value = extra.getValue();
            item.putExtension(extra.getKey(), value == null ? null : String.valueOf(value));
        }
        logger.logFrogItem(item);
    }
}
