/*
 * Gives subclasses click and event logging that turn two non-blank strings into a FrogData under
 * the "/click" or "/event" path, log it through send, and, when asked, flush the shared
 * FrogManager sender at once.
 */
package unnamed;

import com.zensazo.android.common.frog.data.FrogData;

public abstract class BaseFrogLogger {

    public void logClick(String page, String button) {
        logClick(page, button, false);
    }

    public void logClick(String page, String button, boolean immediate) {
        // A blank page or button drops the call silently; nothing is logged or flushed.
        if (StringUtils.isNotBlank(page) && StringUtils.isNotBlank(button)) {
            FrogData data = new FrogData("/click", page, button);
            send(data);
            if (immediate) {
                FrogManager.getInstance().flush();
            }
        }
    }

    public void logEvent(String type, String name) {
        logEvent(type, name, false);
    }

    public void logEvent(String type, String name, boolean immediate) {
        if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(name)) {
            FrogData data = new FrogData("/event", type, name);
            send(data);

            if (immediate) {
                FrogManager.getInstance().flush();
            }
        }
    }

    public void send(FrogData data) {
        data.log();
    }
}
