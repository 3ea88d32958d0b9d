/*
 * Interface that sends keyed records and returns the keys actually delivered.
 */
package unnamed;

import android.util.Pair;

import java.util.Collection;
import java.util.List;

public interface FrogSender {

    Collection<String> send(List<Pair<String, String>> records);

}
