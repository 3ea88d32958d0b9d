package unnamed;

import com.zensazo.android.common.frog.data.FrogData;

public abstract class BaseFrogLogger {

    public void logClick(String name1, String name2) {
        logClick(name1, name2, false);
    }

    public void logClick(String name1, String name2, boolean immediate) {
        if (StringUtils.isNotBlank(name1) && StringUtils.isNotBlank(name2)) {
            FrogData data = new FrogData("/click", name1, name2);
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
