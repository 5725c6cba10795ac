// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: a tree of values in the process, kept in files/firebase-database.json when persistence is on.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Integer keys first, in number order, then the others in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a), ib = asIndex(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Maps are never changed once in the tree: a write copies the maps along its path. */
    private Map<String, Object> root;
    private File file;
    private long lastPushTime;
    private int pushSequence;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** With persistence on, the tree is read from the file now and written to it after each change. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        // Calls are accepted at any time here, and a later call that finds the file replaces the
        // whole tree with its contents, dropping earlier writes and telling no listener; the SDK
        // throws a DatabaseException unless this comes before any other use of the database.
        if (!enabled) {
            file = null;
            return;
        }
        file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-database.json");
        if (!file.exists()) return;
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            root = asTreeMap(toTree(new JSONObject(json)));
        } catch (Exception e) {
            Log.w("FirebaseDatabase", "Could not read " + file, e);
        }
    }

    synchronized Object valueAt(List<String> path) {
        return valueAt(root, path);
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Sets each path (relative to the root) to its value, null removing it, as one change; then tells the listeners. */
    synchronized void write(Map<List<String>, Object> values) {
        Map<String, Object> old = root;
        Object newRoot = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            newRoot = setAt(newRoot, entry.getKey(), 0, toTree(entry.getValue()));
        }
        root = asTreeMap(newRoot);
        if (file != null) save();
        for (Registration registration : new ArrayList<>(registrations)) {
            Object before = valueAt(old, registration.ref.path);
            Object after = valueAt(root, registration.ref.path);
            if (!Objects.equals(before, after)) registration.changed(before, after);
        }
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(asTreeMap(node));
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    private void save() {
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(new JSONObject(root == null ? new TreeMap<String, Object>() : root).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("FirebaseDatabase", "Could not write " + file, e);
            return;
        }
        if (!temp.renameTo(file)) Log.w("FirebaseDatabase", "Could not replace " + file);
    }

    synchronized void register(DatabaseReference ref, Object listener) {
        Registration registration = new Registration(ref, listener);
        registrations.add(registration);
        registration.changed(null, valueAt(ref.path));
    }

    synchronized void unregister(DatabaseReference ref, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.ref.path.equals(ref.path)) it.remove();
        }
    }

    synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /** 8 characters of time then 12 of sequence and chance, from an alphabet in ASCII order, so later keys sort after earlier ones. */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        // Keys made in the same millisecond differ by this 4-character counter, which wraps after
        // 16,777,216 keys; the SDK instead adds one to the previous key's 12 random characters.
        int sequence = pushSequence;
        for (int i = 11; i >= 8; i--, sequence >>>= 6) key[i] = PUSH_CHARS.charAt(sequence & 63);
        for (int i = 12; i < 20; i++) key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        return new String(key);
    }

    /** Turns a value as callers hand it in (maps, lists, beans, numbers ...) into the tree's form: TreeMaps, String, Long, Double, Boolean, or null. */
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean || value instanceof Long) return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putChild(map, String.valueOf(entry.getKey()), entry.getValue());
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, json.opt(key));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putChild(map, String.valueOf(i++), item);
        } else if (value.getClass().isArray()) {
            // Arrays are stored as lists here; the SDK refuses them with a DatabaseException
            // asking for a List.
            for (int i = 0; i < Array.getLength(value); i++) putChild(map, String.valueOf(i), Array.get(value, i));
        } else {
            String className = value.getClass().getName();
            if (className.startsWith("java.") || className.startsWith("android.")) {
                throw new DatabaseException("Can't store a value of " + className);
            }
            try {
                // Annotations such as @Exclude and @PropertyName are not read here, so every
                // getter and public field is stored, unlike the SDK's class mapper.
                for (Method method : value.getClass().getMethods()) {
                    String key = beanKey(method);
                    if (key != null) putChild(map, key, method.invoke(value));
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        putChild(map, field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't store " + className + ": " + e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** getX() and isX() give the key "x". */
    private static String beanKey(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.isSynthetic() || method.isBridge() || method.getDeclaringClass() == Object.class) return null;
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) map.put(key, tree);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asTreeMap(Object node) {
        return (Map<String, Object>) node;
    }

    /**
     * Only non-negative keys of up to nine digits count as integers; the SDK also sorts negative
     * keys and the rest of the 32-bit range as integers.
     */
    static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        for (int i = 0; i < key.length(); i++) if (!Character.isDigit(key.charAt(i))) return null;
        return Integer.parseInt(key);
    }

    /** One listener on one path; events reach it on the main looper, a value listener's with the new value whatever the old. */
    final class Registration {
        final DatabaseReference ref;
        final Object listener;

        Registration(DatabaseReference ref, Object listener) {
            this.ref = ref;
            this.listener = listener;
        }

        void changed(Object before, Object after) {
            if (listener instanceof ValueEventListener) {
                post(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, after)));
                return;
            }
            // Only onChildAdded, onChildChanged and onChildRemoved are ever called here; the SDK
            // also calls onCancelled when security rules refuse the read, and onChildMoved when a
            // child's place in a query's order changes.
            ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
            for (Map.Entry<?, ?> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : newChildren.entrySet()) {
                String key = (String) entry.getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
                String previousKey = previous;
                if (!oldChildren.containsKey(key)) {
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!Objects.equals(oldChildren.get(key), entry.getValue())) {
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = key;
            }
        }

        private void post(Runnable event) {
            mainHandler.post(() -> {
                if (isRegistered(this)) event.run();
            });
        }
    }
}
