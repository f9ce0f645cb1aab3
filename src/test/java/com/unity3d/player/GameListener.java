/*
 * The as method wraps this handler in a java.lang.reflect.Proxy for one interface, so every call
 * on the returned object lands in invoke, which appends it to calls, prints it and returns null.
 */
package com.unity3d.player;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the game's C# proxy for a listener interface: records and prints each call as
 * "method[args]".
 */
public class GameListener implements InvocationHandler {
    public final List<String> calls = new ArrayList<String>();
    final String name;

    public GameListener(String name) {
        this.name = name;
    }

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override public Object invoke(Object proxy, Method method, Object[] args) {
        // A call without parameters arrives with null args and is recorded by its bare name, such
        // as "onAdWillDisplay"; with args, Arrays.toString gives a form such as "m[1, x]".
        String call = method.getName() + (args == null ? "" : Arrays.toString(args));
        calls.add(call);
        System.out.println(name + ": " + call);
        return null;
    }
}
