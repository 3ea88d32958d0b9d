/*
 * Collects tasks in a list guarded by the instance lock; duplicates and nulls are kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主（Activity）持有的任务列表
 */
public class TaskManager {

    private final List<Task> tasks = new ArrayList<Task>();

    public synchronized void addTask(Task task) {
        tasks.add(task);
    }
}
