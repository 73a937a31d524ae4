// Stand-in for Realm 0.87 (see Realm.java): the tables of one Realm file and the column info of
// each class. A class's table is made by its proxy's initTable and checked by its validateTable
// the first time the class is used.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

    RealmSchema(String path) {
        transaction = new ImplicitTransaction(path);
    }

    public synchronized ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo == null) {
            call(clazz, "initTable", transaction);
            columnInfo = (ColumnInfo) call(clazz, "validateTable", transaction);
            columnInfos.put(clazz, columnInfo);
        }
        return columnInfo;
    }

    /**
     * The generated proxy of a model class is io.realm.&lt;Class&gt;RealmProxy.
     */
    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm.", e);
        }
    }

    static Object newProxy(Class<?> clazz, ColumnInfo columnInfo) {
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            return constructor.newInstance(columnInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a static method of the class's proxy; its exceptions are thrown on as they are.
     */
    static Object call(Class<?> clazz, String name, Object... args) {
        for (Method method : proxyClass(clazz).getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No " + name + " in the proxy of " + clazz.getName());
    }
}
