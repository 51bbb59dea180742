package com.ansca.corona;

// Stand-in for the engine's environment: it returns the live activity, or null when there is none.
public class CoronaEnvironment {
    static CoronaActivity activity;

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }
}
