package com.ansca.corona;

// Stand-in for the engine's runtime task: work sent to run on the runtime's thread.
public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
