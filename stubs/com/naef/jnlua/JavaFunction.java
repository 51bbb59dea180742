package com.naef.jnlua;

// Stand-in for the Lua binding's JavaFunction: Java code that Lua calls. invoke returns how many
// values, from the top of the stack, go back to Lua.
public interface JavaFunction {
    int invoke(LuaState L);
}
