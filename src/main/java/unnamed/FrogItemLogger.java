/*
 * Interface for building a LogItem for an event name and then logging it.
 */
package unnamed;

public interface FrogItemLogger {

    LogItem createFrogItem(String event);

    void logFrogItem(LogItem item);

}
