package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

// Stand-in for the Lua binding's LuaState: a value stack over the LuaJ interpreter, which does the
// real work. A Java function called from Lua sees its arguments at indexes 1..n.
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    public final Globals globals = JsePlatform.standardGlobals();
    public final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<>();
    private int base;

    // Runs a Lua chunk and returns its first result as text.
    public String run(String chunk, String chunkName) {
        return globals.load(chunk, chunkName).call().tojstring();
    }

    // A Lua function that calls f with the call's arguments in a frame of its own.
    public LuaValue function(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int caller = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    int n = f.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack.subList(base, stack.size()).clear();
                    base = caller;
                }
            }
        };
    }

    public LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = base + index - 1;
        // An index below zero, other than REGISTRYINDEX, gives nil here, whereas JNLua counts
        // negative indexes down from the top of the stack.
        return index > 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushString(String s) {
        stack.add(LuaValue.valueOf(s));
    }

    public void rawGet(int index, int key) {
        stack.add(get(index).rawget(key));
    }

    // Calls the function below the nargs arguments on top; on an error the stack is as it was before
    // the function was pushed.
    public void call(int nargs, int nresults) {
        int fn = stack.size() - nargs - 1;
        List<LuaValue> pushed = stack.subList(fn, stack.size());
        LuaValue f = pushed.get(0);
        Varargs args = LuaValue.varargsOf(pushed.subList(1, pushed.size()).toArray(new LuaValue[0]));
        pushed.clear();
        // A Lua error surfaces here as LuaJ's LuaError, whereas JNLua throws its own
        // LuaRuntimeException.
        Varargs results = f.invoke(args);
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    // Pushes a table of the functions and registers it as the module name.
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction f : functions) {
            module.set(f.getName(), function(f));
        }
        globals.get("package").get("loaded").set(name, module);
        stack.add(module);
    }
}
