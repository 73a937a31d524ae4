// Stand-in for Realm 0.87, which is not served here: an in-memory store for each Realm file path,
// shared by every instance and thread in the process. Only the calls that the app and its
// generated proxies make are here.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class Realm {

    private static final Map<String, RealmSchema> stores = new HashMap<String, RealmSchema>();

    final RealmSchema schema;
    private final Thread thread = Thread.currentThread();

    private Realm(RealmSchema schema) {
        this.schema = schema;
    }

    /**
     * An instance for the calling thread over the default Realm file in the app's files folder.
     */
    public static Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        synchronized (stores) {
            RealmSchema schema = stores.get(path);
            if (schema == null) {
                schema = new RealmSchema(path);
                stores.put(path, schema);
            }
            return new Realm(schema);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Starts a write transaction; a write transaction on another thread makes this wait.
     */
    public void beginTransaction() {
        schema.transaction.lock.lock();
    }

    public void commitTransaction() {
        schema.transaction.lock.unlock();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) RealmSchema.call(clazz, "copyOrUpdate", this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * An instance and its objects are used on the thread that opened it only.
     */
    public void checkIfValid() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("This Realm instance was opened on another thread.");
        }
    }

    public String getPath() {
        return schema.transaction.getPath();
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        schema.getColumnInfo(clazz);
        return schema.transaction.getTable("class_" + clazz.getSimpleName());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        return get(clazz, table.addEmptyRow());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        return get(clazz, table.addEmptyRowWithPrimaryKey(primaryKeyValue));
    }

    /**
     * The managed object bound to a row of the class's table.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        E object = clazz.cast(RealmSchema.newProxy(clazz, schema.getColumnInfo(clazz)));
        object.realm = this;
        object.row = getTable(clazz).getUncheckedRow(rowIndex);
        return object;
    }
}
