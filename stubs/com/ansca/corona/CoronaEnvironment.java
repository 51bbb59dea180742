package com.ansca.corona;

// Stand-in for the engine's environment: it returns the live activity, or null when there is none,
// and adds a runtime listener to the runtime made last, which tells it onLoaded at once.
public class CoronaEnvironment {
    static CoronaActivity activity;
    static CoronaRuntime runtime;

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtime.listeners.add(listener);
        listener.onLoaded(runtime);
    }
}
