package unnamed;

/**
 * 可取消的后台任务
 */
public interface Task {

    /**
     * @return 是否已取消
     */
    boolean cancel();
}
