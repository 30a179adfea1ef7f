// Stand-in for the Realm mobile database (not served by the registries): a query over the
// in-memory objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private List<E> mResults;

    RealmQuery(List<E> objects) {
        mResults = objects;
    }

    /**
     * Keeps the objects whose field (by name) equals the value.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> kept = new ArrayList<>();
        for (E o : mResults) {
            Field f = field(o.getClass(), fieldName);
            Object v = read(f, o);
            if (v == null ? value == null : value != null && ((Number) v).intValue() == value) {
                kept.add(o);
            }
        }
        mResults = kept;
        return this;
    }

    public E findFirst() {
        return mResults.isEmpty() ? null : mResults.get(0);
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + clazz.getName());
    }

    static Object read(Field f, Object o) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
