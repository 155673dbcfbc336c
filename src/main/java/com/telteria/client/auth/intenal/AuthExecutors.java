/*
 * Provides two Executor choices: one runs commands on a single background thread in submission
 * order, the other runs them inline on the calling thread.
 */
package com.telteria.client.auth.intenal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuthExecutors {

    private static final class PooledExecutor implements Executor {

        private final ExecutorService pool;

        public PooledExecutor() {
            // One worker thread, so commands never overlap and run in the order given.
            this.pool = Executors.newFixedThreadPool(1);
        }

        public void execute(Runnable command) {
            this.pool.execute(command);
        }
    }

    private AuthExecutors() {
    }

    /**
     * Executes the given command on a single background thread.
     */
    public static final Executor pooledExecutor = new PooledExecutor();

    /**
     * Executes the given command directly.
     */
    public static final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
