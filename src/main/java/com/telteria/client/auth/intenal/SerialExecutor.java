package com.telteria.client.auth.intenal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide single-thread executor: commands run one at a time in submission order.
 * TelteriaAuthManager completes its tasks on it.
 */
public class SerialExecutor implements Executor {

    private static SerialExecutor INSTANCE = new SerialExecutor();

    private ExecutorService pool;

    private SerialExecutor() {
        this.pool = Executors.newFixedThreadPool(1);
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }

    public static SerialExecutor getInstance() {
        return INSTANCE;
    }
}
