package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

// Stand-in for the engine's runtime: one Lua state whose require "a.b" finds the Java plug-in
// a.b.LuaLoader, and the life (run, suspend, resume, exit) that the listeners added to it hear of.
public class CoronaRuntime {
    private final LuaState L = new LuaState();
    final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    boolean exited;

    public CoronaRuntime() {
        CoronaEnvironment.runtime = this;
        LuaValue searchers = L.globals.get("package").get("searchers");
        searchers.set(searchers.length() + 1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                JavaFunction loader;
                try {
                    loader = (JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance();
                } catch (ClassNotFoundException ex) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException ex) {
                    throw new LuaError(ex.getCause() != null ? ex.getCause() : ex);
                }
                return L.function(loader);
            }
        });
    }

    public LuaState getLuaState() {
        return L;
    }

    public void run(String script, String scriptName) {
        L.run(script, scriptName);
        for (CoronaRuntimeListener listener : listeners) {
            listener.onStarted(this);
        }
    }

    public void suspend() {
        for (CoronaRuntimeListener listener : listeners) {
            listener.onSuspended(this);
        }
    }

    public void resume() {
        for (CoronaRuntimeListener listener : listeners) {
            listener.onResumed(this);
        }
    }

    public void exit() {
        for (CoronaRuntimeListener listener : listeners) {
            listener.onExiting(this);
        }
        exited = true;
    }
}
