/*
 * Exercises TaskCompletionSource and TaskImpl through the Task API with a direct executor.
 * Listeners and continuations therefore run on the calling thread, so their effects can be checked
 * right after each call without waiting.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.AuthExecutors;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnCompleteListener;
import com.telteria.client.auth.listener.OnFailureListener;
import com.telteria.client.auth.listener.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TaskTest {

    /**
     * Runs each listener inline, which keeps the recorded order deterministic.
     */
    private static final Executor DIRECT = AuthExecutors.directExecutor;

    /**
     * Registers success and failure listeners that both append to one list, so a test can see
     * which fired and in what order.
     */
    private static <T> void record(Task<T> task, final List<Object> heard) {
        task.addOnSuccessListener(DIRECT, new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                heard.add("success:" + result);
            }
        });
        task.addOnFailureListener(DIRECT, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                heard.add(e);
            }
        });
    }

    @Test
    public void successReachesListenersAddedBeforeAndAfterCompletion() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<Object> heard = new ArrayList<>();
        // Registered before completion, so the success listener has to fire when setResult runs.
        record(source.getTask(), heard);
        source.setResult("done");
        // Registered after completion, so a complete listener on a finished task runs at once.
        source.getTask().addOnCompleteListener(DIRECT, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                heard.add("complete:" + task.getResult());
            }
        });

        assertEquals(Arrays.<Object>asList("success:done", "complete:done"), heard);
        assertTrue(source.getTask().isSuccessful());
    }

    @Test
    public void failureReachesFailureListenerAndGetResultOfItsType() throws Throwable {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<Object> heard = new ArrayList<>();
        IOException failure = new IOException("gone");
        // The failure is set before any listener exists, so only late registration is exercised
        // here.
        source.setException(failure);
        record(source.getTask(), heard);

        assertEquals(Arrays.<Object>asList(failure), heard);
        assertFalse(source.getTask().isSuccessful());
        try {
            // When the failure matches the requested type, getResult rethrows that same exception.
            source.getTask().getResult(IOException.class);
            fail();
        } catch (IOException e) {
            assertSame(failure, e);
        }
        try {
            // With a non-matching type, a RuntimeException is thrown that wraps the original
            // failure as its cause.
            source.getTask().getResult(IllegalStateException.class);
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e.getCause());
        }
    }

    @Test(expected = IllegalStateException.class)
    public void secondCompletionIsRefused() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("first");
        // A task completes only once; the second completion throws IllegalStateException.
        source.setException(new Exception("second"));
    }

    @Test
    public void continueWithMapsTheResultAndPassesOnTheOriginalFailure() {
        Continuation<Integer, String> describe = new Continuation<Integer, String>() {
            @Override
            public String then(Task<Integer> task) {
                return "n" + task.getResult();
            }
        };
        TaskImpl<Integer> task = new TaskImpl<>();
        // The continuation is chained before completion; with the direct executor it runs during
        // setResult, so next is done at once.
        Task<String> next = task.continueWith(DIRECT, describe);
        task.setResult(4);
        assertEquals("n4", next.getResult());

        TaskImpl<Integer> failed = new TaskImpl<>();
        IOException failure = new IOException("gone");
        failed.setException(failure);
        // The chained task fails with the very same exception object, not with a wrapper.
        assertSame(failure, failed.continueWith(DIRECT, describe).getException());
    }

    @Test
    public void continueWithTaskFollowsTheInnerTaskAndFailsOnNull() {
        final TaskCompletionSource<String> inner = new TaskCompletionSource<>();
        TaskImpl<Integer> task = new TaskImpl<>();
        Task<String> next = task.continueWithTask(DIRECT, new Continuation<Integer, Task<String>>() {
            @Override
            public Task<String> then(Task<Integer> t) {
                return inner.getTask();
            }
        });
        task.setResult(1);
        // The outer task has completed, but next still waits on the inner task returned by the
        // continuation.
        assertFalse(next.isComplete());
        inner.setResult("inner");
        assertEquals("inner", next.getResult());

        Task<String> none = task.continueWithTask(DIRECT, new Continuation<Integer, Task<String>>() {
            @Override
            public Task<String> then(Task<Integer> t) {
                return null;
            }
        });
        // A continuation that returns null fails the chained task with NullPointerException
        // instead of leaving it pending.
        assertTrue(none.getException() instanceof NullPointerException);
    }
}
