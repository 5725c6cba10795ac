// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: a read-only copy of a node of the in-process tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no getRef(), hasChild(), getChildrenCount() or getPriority(), which the SDK class offers.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.valueAt(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    /** In key order. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
        }
        return children;
    }

    /** String, Long, Double, Boolean, a Map, or a List where the keys are 0, 1, 2 ...; null if nothing is there. */
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return convert(value, type);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int index = 0;
        boolean isList = true;
        for (Object key : map.keySet()) {
            if (!String.valueOf(index++).equals(key)) isList = false;
        }
        // Only keys exactly 0, 1, 2 ... with no gap make a List here; the SDK also turns integer
        // keys with gaps into a List padded with nulls when more than half the slots up to the
        // largest key are filled.
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(plain(child));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) copy.put((String) entry.getKey(), plain(entry.getValue()));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof WildcardType) return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) || raw == Iterable.class || raw == java.util.Collection.class) {
                List<Object> list = new ArrayList<>();
                if (node instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                        Integer index = FirebaseDatabase.asIndex((String) entry.getKey());
                        if (index == null) throw new DatabaseException("Expected a list at " + entry.getKey());
                        while (list.size() < index) list.add(null);
                        list.add(convert(entry.getValue(), arguments[0]));
                    }
                } else {
                    throw new DatabaseException("Expected a list but found " + node);
                }
                return (T) list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(node instanceof Map)) throw new DatabaseException("Expected a map but found " + node);
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                    map.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return (T) map;
            }
            return convert(node, raw);
        }
        if (!(type instanceof Class)) return (T) plain(node);
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class || cls == Map.class || cls == List.class) return (T) plain(node);
        if (cls == String.class) {
            if (node instanceof String) return (T) node;
        } else if (cls == Boolean.class || cls == boolean.class) {
            if (node instanceof Boolean) return (T) node;
        } else if (cls == Long.class || cls == long.class) {
            if (node instanceof Number) return (T) Long.valueOf(((Number) node).longValue());
        } else if (cls == Integer.class || cls == int.class) {
            // Out-of-range numbers wrap through intValue() here, so 4294967297L becomes 1; the SDK
            // throws a DatabaseException instead.
            if (node instanceof Number) return (T) Integer.valueOf(((Number) node).intValue());
        } else if (cls == Double.class || cls == double.class) {
            if (node instanceof Number) return (T) Double.valueOf(((Number) node).doubleValue());
        } else if (cls == Float.class || cls == float.class) {
            if (node instanceof Number) return (T) Float.valueOf(((Number) node).floatValue());
        } else if (cls.isEnum()) {
            // An unknown name throws IllegalArgumentException from Enum.valueOf here, where the
            // SDK throws a DatabaseException.
            if (node instanceof String) return (T) Enum.valueOf(cls.asSubclass(Enum.class), (String) node);
        } else if (node instanceof Map) {
            return (T) toBean((Map<?, ?>) node, cls);
        }
        throw new DatabaseException("Can't convert " + node + " to " + cls.getName());
    }

    /** Needs a no-argument constructor; each child goes to setX(...) or else to the field of its name. */
    private static Object toBean(Map<?, ?> node, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                String key = (String) entry.getKey();
                // Annotations such as @Exclude and @PropertyName are not read here, while the
                // SDK's class mapper honours them when filling a bean.
                Method setter = findSetter(cls, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, (Object) convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(key);
                        if (Modifier.isStatic(field.getModifiers())) break;
                        field.setAccessible(true);
                        field.set(bean, (Object) convert(entry.getValue(), field.getGenericType()));
                        break;
                    } catch (NoSuchFieldException e) {
                        // look in the superclass
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make a " + cls.getName() + ": " + e);
        }
    }

    private static Method findSetter(Class<?> cls, String name) {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) return method;
        }
        return null;
    }
}
