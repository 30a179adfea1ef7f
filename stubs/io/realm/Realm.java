// Stand-in for the Realm mobile database (not served by the registries): an in-memory object
// store with the calls the app makes (transactions, a query by field, insert-or-update).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects are kept per class in memory. copyToRealmOrUpdate replaces
 * the stored object with the same key: the field named "id" or ending in "Id".
 */
public class Realm {

    /**
     * Memory only, storing the caller's objects; Realm persists managed copies.
     */
    private final Map<Class<?>, List<Object>> mObjects = new HashMap<>();
    private final Map<Class<?>, List<Object>> mBeforeTransaction = new HashMap<>();
    private boolean mInTransaction;

    public synchronized void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("a transaction is already open");
        }
        mInTransaction = true;
        mBeforeTransaction.clear();
        for (Map.Entry<Class<?>, List<Object>> e : mObjects.entrySet()) {
            mBeforeTransaction.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    public synchronized boolean isInTransaction() {
        return mInTransaction;
    }

    /** Drops every change made since beginTransaction. */
    public synchronized void cancelTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("no transaction is open");
        }
        // Field edits on stored objects survive the cancel, unlike Realm, which rolls them back.
        mObjects.clear();
        mObjects.putAll(mBeforeTransaction);
        mInTransaction = false;
    }

    public synchronized void commitTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("no transaction is open");
        }
        mInTransaction = false;
    }

    public synchronized <E> RealmQuery<E> where(Class<E> clazz) {
        List<E> copy = new ArrayList<>();
        List<Object> stored = mObjects.get(clazz);
        if (stored != null) {
            for (Object o : stored) {
                copy.add(clazz.cast(o));
            }
        }
        return new RealmQuery<>(copy);
    }

    public synchronized <E> E copyToRealmOrUpdate(E object) {
        if (!mInTransaction) {
            throw new IllegalStateException("copyToRealmOrUpdate needs an open transaction");
        }
        List<Object> stored = mObjects.get(object.getClass());
        if (stored == null) {
            stored = new ArrayList<>();
            mObjects.put(object.getClass(), stored);
        }
        Field key = keyField(object.getClass());
        Object keyValue = key == null ? null : RealmQuery.read(key, object);
        for (int i = 0; i < stored.size(); i++) {
            Object o = stored.get(i);
            if (o == object || (key != null && keyValue != null && keyValue.equals(RealmQuery.read(key, o)))) {
                stored.set(i, object);
                return object;
            }
        }
        stored.add(object);
        return object;
    }

    private static Field keyField(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().equals("id") || f.getName().endsWith("Id")) {
                return f;
            }
        }
        return null;
    }
}
