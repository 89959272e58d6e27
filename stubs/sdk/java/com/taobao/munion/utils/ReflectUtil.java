// Stand-in for the Taobao munion SDK's reflection util: loads classes, calls methods and reads fields.
package com.taobao.munion.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    private final Object target;

    public ReflectUtil(Object target) {
        this.target = target;
    }

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object invokeStatic(Class clazz, String name, Object... args) {
        return clazz == null ? null : call(clazz, null, name, args);
    }

    public Object invoke(String name, Object... args) {
        return target == null ? null : call(target.getClass(), target, name, args);
    }

    public Object getField(String name) {
        for (Class c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** Calls the first method of that name whose parameters take the arguments; null when none. */
    private static Object call(Class clazz, Object target, String name, Object[] args) {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                return method.invoke(target, args);
            } catch (IllegalArgumentException e) {
                // try the next overload
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
