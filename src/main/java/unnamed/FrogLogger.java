/*
 * Interface for recording LogItems and flushing them; FrogUploader implements it.
 */
package unnamed;

public interface FrogLogger {

    void log(LogItem item);

    void flush();

}
