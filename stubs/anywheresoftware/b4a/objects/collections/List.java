// Stand-in for B4A's List (own code, not the library).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;

/**
 * Wraps an ArrayList from Initialize; SortType compares the named public field of items, read
 * reflectively.
 */
public class List extends AbsObjectWrapper<java.util.List<Object>> implements BA.IterableList {
    public void Initialize() {
        setObject(new ArrayList<>());
    }

    public void Clear() {
        getObject().clear();
    }

    public void Add(Object item) {
        getObject().add(item);
    }

    public Object Get(int index) {
        return getObject().get(index);
    }

    public int getSize() {
        return getObject().size();
    }

    /** Sorts items of a type by one of its fields. */
    public void SortType(String field, boolean ascending) {
        getObject().sort((a, b) -> (ascending ? 1 : -1) * value(a, field).compareTo(value(b, field)));
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> value(Object o, String field) {
        try {
            return (Comparable<Object>) o.getClass().getField(field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
