/*
 * Pings the server for a signed-in user while the network is connected, and pingIfDue limits
 * repeats to a 60000 ms (one minute) window. Every successful ping call resets the stamp, direct
 * calls included.
 */
package unnamed;

import com.vallenix.ape.zebritz.api.PlanetApi;

public class PingScheduler {
    private static long lastPingTime = 0L;

    public static void ping() {
        if (UserManager.getInstance().getUserId() == -1 || !NetworkUtils.isConnected()) {
            return;
        }
        PlanetApi.buildPingCall().enqueue(new ApiCallback());
        // Stamped right after enqueueing, not on reply, so a failed ping still delays the next
        // one.
        lastPingTime = System.currentTimeMillis();
    }

    public static void pingIfDue() {
        if (isPingDue()) {
            ping();
        }
    }

    private static boolean isPingDue() {
        long currentTimeMillis = System.currentTimeMillis();
        return TimeUtils.isOutOfRange(lastPingTime, currentTimeMillis, 60000L);
    }
}
