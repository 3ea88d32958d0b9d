/*
 * Wraps TelephonyManager to read the line number and device id, and maps the subscriber id to a
 * short carrier label.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyInfo {
    private TelephonyManager telephonyManager;
    /**
     * Overwritten by each getCarrierName call.
     */
    private String subscriberId;

    public TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    // Maps the subscriber id prefix to a carrier name; empty when unknown.
    public String getCarrierName() {
        String carrierName = "";
        subscriberId = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(subscriberId)) {
            // Only these four prefixes are matched; any other id, or a null or empty one, returns
            // the empty string.
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                carrierName = "mobile";
            } else if (subscriberId.startsWith("46001")) {
                carrierName = "unicom";
            } else if (subscriberId.startsWith("46003")) {
                carrierName = "telecom";
            }
        }
        return carrierName;
    }

    public String getImei() {
        return telephonyManager.getDeviceId();
    }
}
