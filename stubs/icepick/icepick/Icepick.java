/*
 * Stand-in for Icepick (the library is not served by the registry): saves the target's @State fields,
 * Parcelable or Serializable, into the Bundle and restores them from it, found by reflection.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Icepick {

    public static <T> void saveInstanceState(T target, Bundle state) {
        for (Field field : stateFields(target)) {
            Object value = get(field, target);
            String key = key(field);
            // A null field is skipped, so restoring leaves its current value, unlike Icepick,
            // which saves and restores the null.
            if (value instanceof Parcelable) {
                state.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                state.putSerializable(key, (Serializable) value);
            }
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field field : stateFields(target)) {
            if (state.containsKey(key(field))) {
                try {
                    field.set(target, state.get(key(field)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static List<Field> stateFields(Object target) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(State.class)) {
                    // Private fields pass here, which Icepick's annotation processor rejects.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }
}
