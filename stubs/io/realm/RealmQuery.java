package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query (see Realm): equality filters on fields, then the first or all
 * matches.
 */
public class RealmQuery<E extends RealmObject> {

    private final List<E> mMatches;

    RealmQuery(List<E> objects) {
        mMatches = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<E> kept = new ArrayList<>();
        for (E object : mMatches) {
            Object fieldValue = read(object, fieldName);
            // Matching uses equals on the boxed field value, so an Integer matches only an int or
            // Integer field; a long field matches nothing, where Realm compares integer types by
            // value.
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                kept.add(object);
            }
        }
        mMatches.retainAll(kept);
        return this;
    }

    private static Object read(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
    }

    public E findFirst() {
        return mMatches.isEmpty() ? null : mMatches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mMatches);
    }
}
