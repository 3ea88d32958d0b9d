/*
 * Turns the cursor's current row into one object; DbHelper logs any exception thrown here.
 */
package unnamed;

import android.database.Cursor;

public interface RowMapper<T> {
    T mapRow(Cursor cursor) throws Exception;
}
