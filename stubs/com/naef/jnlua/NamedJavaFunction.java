package com.naef.jnlua;

// Stand-in for the Lua binding's NamedJavaFunction: a JavaFunction with the name it is registered under.
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
