package com.ansca.corona;

// Stand-in for the engine's task dispatcher: runs a task with its runtime on the thread the Lua
// script runs on, and drops it once that runtime has exited.
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        if (!runtime.exited) {
            // Runs at once; the engine queues the task.
            task.executeUsing(runtime);
        }
    }
}
