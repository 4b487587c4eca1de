package bluetoothprinter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the printer helper library's task runner, which no registry serves. Callers queue
 * one printed line per task and rely on the order they queue them in, so the tasks run one at a
 * time, in that order, on a single background thread.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
