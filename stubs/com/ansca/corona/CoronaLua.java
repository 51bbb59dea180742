package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;

// Stand-in for the engine's Lua helpers: registry references and the listener check.
public class CoronaLua {
    public static int newRef(LuaState L, int index) {
        int ref = 1;
        while (!L.registry.rawget(ref).isnil()) {
            ref++;
        }
        // A nil value here still gets a positive ref (and the next call hands out that same slot
        // again), unlike luaL_ref, which returns LUA_REFNIL for nil.
        L.registry.rawset(ref, L.get(index));
        return ref;
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref > 0) {
            L.registry.rawset(ref, LuaValue.NIL);
        }
    }

    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue value = L.get(index);
        return value.isfunction() || (value.istable() && value.get(eventName).isfunction());
    }
}
