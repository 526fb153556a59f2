/*
 * Runs functions one after another off the calling thread, passing each function's result to the
 * next and null to the first. Every step added through addStep runs on EventCenter's single
 * background executor. A mode 0 step runs through the main-thread Handler and can only come from
 * building a TaskStep directly. The chain stops silently at the first step that throws.
 */
package com.prilatra.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class TaskChain<T> {

    public ArrayList<TaskStep<T>> steps;
    public TaskCallback<T> callback;

    {
        steps = new ArrayList<>();
    }

    public final TaskChain<T> addStep(TaskFunction<T> function) {
        steps.add(new TaskStep<T>(1, function));
        return this;
    }

    public final void start() {
        // An empty chain does nothing; runStep gets a read-only view backed by steps, not a copy.
        if (steps.size() <= 0) return;
        this.callback = null;
        runStep(Collections.unmodifiableList(steps), 0, null);
    }

    // mode 1 runs the step on the background executor, mode 0 on the main thread
    public final void runStep(final List<TaskStep<T>> steps, final int index, final T item) {
        if (index >= steps.size()) {
            // Clearing after the last step empties the chain for reuse; a throwing step returns
            // before this, so its chain's steps remain.
            this.steps.clear();
            return;
        }
        final TaskStep<T> step = steps.get(index);
        final TaskChain<T> thiz = this;
        if (step.mode == 1) {
            EventCenter.instance.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        T result = step.function.apply(item);
                        thiz.runStep(steps, index + 1, result);
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (step.mode == 0) {
            EventCenter.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        T result = step.function.apply(item);
                        thiz.runStep(steps, index + 1, result);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    public interface TaskCallback<T> {
    }

    public interface TaskFunction<T> {
        T apply(T param);
    }

    public static final class TaskStep<T> {
        public int mode;
        public TaskFunction<T> function;

        public TaskStep(int mode, TaskFunction<T> function) {
            this.mode = mode;
            this.function = function;
        }
    }
}
