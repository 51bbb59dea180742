package plugin.vungle;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.vungle.sdk.VunglePub;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.vungle"
public class LuaLoader implements JavaFunction,
        CoronaRuntimeListener {
    private static final String TAG = "Vungle";
    protected static CoronaRuntimeTaskDispatcher fDispatcher;
    protected static int fListener;
    protected static boolean ans = false;

    private String fApplicationId;

    public LuaLoader() {
        initialize();
        // Hears the runtime's life, from onLoaded to onExiting, which binds the dispatcher that
        // events reach Lua through.
        CoronaEnvironment.addRuntimeListener(this);
    }

    protected void initialize() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            // The loader can only be built while a Corona activity exists.
            throw new IllegalArgumentException("Activity cannot be null.");
        }

        fApplicationId = "";
        fListener = -1;
    }

    @Override
    public int invoke(LuaState L) {
        // Every require resets fApplicationId and fListener, so init may run again after the
        // library is reloaded.
        initialize();
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new InitVungle(),
                new Show(),
                new IsVideoAvailable(),
                new SetMuted()
        };
        // The library name is the first argument that require passes in.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returns the library table pushed by register().
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        Log.v("Corona", "LuaLoader(Vungle) onLoaded");

        // Keeps an existing dispatcher. onStarted and onResumed always replace it with one bound
        // to the given runtime.
        if (fDispatcher == null) {
            fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        }
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        Log.v("Corona", "LuaLoader(Vungle) onStarted");
        fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        Log.v("Corona", "LuaLoader(Vungle) onSuspended");
        try {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            // SDK lifecycle calls are posted to the UI thread. Any failure getting the activity is
            // caught and logged, so the runtime callback never throws.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    VunglePub.onPause();
                }
            });
        } catch (Exception ex) {
            Log.e("Corona", "Error Caught in Vungle Plugin");
            ex.printStackTrace();
        }
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        Log.v("Corona", "LuaLoader(Vungle) onResumed");
        fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        if (!"".equals(fApplicationId)) {
            try {
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        VunglePub.onResume();
                    }
                });
            } catch (Exception ex) {
                Log.e("Corona", "Error Caught in Vungle Plugin");
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Fires when the system exits the app.
        Log.v("Corona", "LuaLoader(Vungle) onExiting");
        try {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    VunglePub.onPause();
                }
            });
        } catch (Exception ex) {
            Log.e("Corona", "Error Caught in Vungle Plugin");
            ex.printStackTrace();
        }

        // Get the Lua state.
        LuaState L = runtime.getLuaState();

        // Remove the Lua listener reference.
        CoronaLua.deleteRef(L, fListener);
        // -1 is the same "no listener" value that initialize() sets.
        fListener = -1;

        //Remove the dispatcher
        fDispatcher = null;
    }

    public int init(LuaState L) {
        boolean success = false;
        // Fetch the application id from the first parameter.
        final String appId = L.toString(1);

        // A missing second argument reads as false, so sound starts enabled.
        final Boolean isMuted = L.toBoolean(2);

        // Init proceeds only while fApplicationId still holds the value initialize() set. Once an
        // appId is stored, later calls log a warning and return false.
        if ("" == fApplicationId) { //IF the application ID hasn't been set, we can initialize Vungle.
            if (appId != null) {
                fApplicationId = appId;
                Log.i("Corona", "Vungle initializing..");
                Log.i("Corona", "Vungle should init muted? " + isMuted);
                // Get the listener (3rd) argument.
                int listenerIndex = 3;

                try {
                    // The listener is stored only if the third argument is one. Otherwise
                    // fListener stays -1 and no Lua callback is registered.
                    if (CoronaLua.isListener(L, listenerIndex, "vungleListener")) {
                        fListener = CoronaLua.newRef(L, listenerIndex);
                    }

                    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The SDK is initialized, sound set and the listener attached before
                            // didInitializeVungle is dispatched, all in this one UI-thread
                            // runnable.
                            VunglePub.init(activity, appId);
                            VunglePub.setSoundEnabled(!isMuted); //the opposite of mute
                            VunglePub.setEventListener(new VungleListener());
                            dispatchEvent("didInitializeVungle");
                        }
                    });

                    // True means the SDK setup was posted to the UI thread, not that it has
                    // finished.
                    success = true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    success = false;
                }
            } else {
                Log.i("Corona", "Vungle needs appId!");
            }
        } else {
            Log.v(
                    "Corona",
                    "WARNING: plugin.vungle.init() should only be called once. The application id has already been set to :"
                            + fApplicationId + ".");
        }

        // Push the init result (true or false) back into Lua as a boolean.
        L.pushBoolean(success);

        // Specify that we are returning 1 item to Lua.
        return 1;
    }

    protected int dispatchEvent(final String message) {
        Log.i("Corona", "Should dispatchEvent(Vungle) -> " + message);

        // Capture the dispatcher when the event is raised. The task is sent through this copy, so
        // fDispatcher being swapped or cleared later does not change where an already posted event
        // goes.
        final CoronaRuntimeTaskDispatcher myDispatcher = fDispatcher;
        try {
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity != null) {
                // Events hop to the UI thread first and then to the runtime through the
                // dispatcher. If there is no activity, nothing is sent. The method always returns
                // 0.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CoronaRuntimeTask task = new CoronaRuntimeTask() {
                            @Override
                            public void executeUsing(CoronaRuntime runtime) {
                                // Runs on the Corona runtime thread. fListener is read here, when
                                // the task runs, not when the event was raised. A failing listener
                                // call is only printed and never reaches the UI thread.
                                try {
                                    // init was given no listener: there is none to call.
                                    if (fListener == -1) {
                                        return;
                                    }
                                    // Get the Lua state.
                                    LuaState L = runtime.getLuaState();

                                    // Get the Lua listener.
                                    L.rawGet(LuaState.REGISTRYINDEX, fListener);

                                    int numArgs = 0;

                                    // A null message calls the listener with no arguments.
                                    if (message != null && "" != message) {
                                        // Push the value to the Lua state's stack.
                                        L.pushString(message);
                                        numArgs++;
                                    }

                                    // Call the Lua listener.
                                    L.call(numArgs, 0);
                                } catch (Exception ex) {
                                    // print error during running in corona thread
                                    ex.printStackTrace();
                                }

                            }
                        };

                        if (myDispatcher != null) {
                            myDispatcher.send(task);
                        } else {
                            Log.v("Corona", "LuaLoader(Vungle) Can't do anything without a dispatcher!");
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Corona", ex.toString());
        }

        return 0;
    }

    public int show(LuaState L) {
        ans = false;
        try {
            ans = VunglePub.isVideoAvailable();
            // The runnable reads this call's answer, not ans, which a later call may change first.
            final boolean hasAd = ans;
            final Boolean isMuted = L.toBoolean(1);
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.v("Corona", "Vungle Ad Called"); // Write your code here to run in UI thread
                    if (hasAd) {
                        Log.v("Corona", "Vungle had ad.");
                        // Sound follows this call's argument every time, overriding what init or
                        // setMuted set.
                        VunglePub.setSoundEnabled(!isMuted); //the opposite of mute
                        VunglePub.displayIncentivizedAdvert(false);
                    } else {
                        Log.v("Corona", "Vungle had no ad.");
                        dispatchEvent("no video");
                        VunglePub.setSoundEnabled(!isMuted); //the opposite of mute
                        VunglePub.displayAdvert();
                    }
                    // any code here will run in UI Thread
                }
            });

        } catch (Exception ex) {
            Log.e("Corona", "Error Caught in Vungle Plugin");
            ex.printStackTrace();
        }

        // Push the video availability (true or false) back into Lua as a boolean.
        L.pushBoolean(ans);

        // Specify that we are returning 1 item to Lua.
        return 1;
    }

    public int isVideoAvailable(LuaState L) {
        ans = false;
        try {

            ans = VunglePub.isVideoAvailable();
            Boolean doReturnEvent = L.toBoolean(1);
            // Events are sent only when the first argument is true. A missing argument reads as
            // false.
            if (doReturnEvent) {
                if (ans) {
                    dispatchEvent("videoReady");
                } else {
                    dispatchEvent("hideVideo");
                }
            }

        } catch (Exception ex) {
            Log.e("Corona", "Error Caught in Vungle Plugin");
            ex.printStackTrace();
        }
        // Push the video availability (true or false) back into Lua as a boolean.
        L.pushBoolean(ans);

        // Specify that we are returning 1 item to Lua.
        return 1;
    }

    public int setMuted(LuaState L) {
        ans = false;
        try {

            final Boolean isMuted = L.toBoolean(1);
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Write your code here to run in UI thread
                    VunglePub.setSoundEnabled(!isMuted); //the opposite of mute
                }
            });
            // True means the sound change was posted, not that it has been applied.
            ans = true;

        } catch (Exception ex) {
            Log.e("Corona", "Error Caught in Vungle Plugin.");
            ex.printStackTrace();
        }
        // Push the result (true or false) back into Lua as a boolean.
        L.pushBoolean(ans);

        // Specify that we are returning 1 item to Lua.
        return 1;
    }

    /**
     * Forwards SDK callbacks as string events through dispatchEvent to the single Lua listener.
     */
    public class VungleListener implements VunglePub.EventListener {
        @Override
        public void onVungleAdStart() {
            // Ad has started.
            Log.d("Corona", "Vungle Ad Started");
            dispatchEvent("onVungleAdStart");
        }

        @Override
        public void onVungleAdEnd() {
            // Advertisement has ended.
            Log.d("Corona", "Vungle Ad Ended");
            dispatchEvent("vungleViewDidDisappear");
        }

        @Override
        public void onVungleView(double watch, double length) {
            // Fraction of the ad that was watched. For example, 12 of 15 seconds gives 0.8, which
            // is not above 0.8 and counts as partial; 13 of 15 gives about 0.87 and counts as
            // full. With a zero length, Java double division gives Infinity (full) or, for 0/0,
            // NaN, which fails the comparison (partial).
            double value = watch / length;
            // Passes the time viewed of the ad and the total length of the ad.
            Log.d("Corona", "Vungle Ad Viewed : " + watch + " : " + length);

            // More than 80% watched counts as a full play.
            if (value > 0.8) {
                dispatchEvent("vungleMoviePlayedFull");
            } else {
                dispatchEvent("vungleMoviePlayedPartially");
            }
        }
    }

    /**
     * Maps the Lua function name to the matching instance method; the other wrappers below do the
     * same.
     */
    private class InitVungle implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    private class Show implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }

    private class SetMuted implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setMuted";
        }

        @Override
        public int invoke(LuaState L) {
            return setMuted(L);
        }
    }

    private class IsVideoAvailable implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isVideoAvailable";
        }

        @Override
        public int invoke(LuaState L) {
            return isVideoAvailable(L);
        }
    }
}
