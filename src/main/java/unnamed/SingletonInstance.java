/*
 * Lazily creates one shared instance on the first getInstance call, using a check, a lock on the
 * class and a second check.
 */
package unnamed;

public class SingletonInstance extends BaseFrogLogger {
    private static SingletonInstance instance;

    private SingletonInstance() {}

    public static SingletonInstance getInstance() {
        if (null == instance) {
            //加锁，只有instance没有被实例化的时候才进行同步
            synchronized (SingletonInstance.class) {
                // Checked again inside the lock so that a thread that waited while another thread
                // created the instance reuses it instead of making a second one.
                if (null == instance) {
                    instance = new SingletonInstance();
                }
            }
        }
        return instance;
    }
}
