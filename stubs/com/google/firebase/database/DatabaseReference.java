// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: a reference by path into the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /**
     * Keys are not checked here; the SDK throws a DatabaseException for a path holding '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /** Null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap("", value));
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value).addOnCompleteListener(task -> listener.onComplete(null, this));
    }

    /** Each key is a path under this reference; a null value removes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping paths are applied in map order here, the later one winning; the SDK refuses
        // an update in which one path is an ancestor of another.
        return write(update);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update).addOnCompleteListener(task -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    private Task<Void> write(Map<String, Object> values) {
        Map<List<String>, Object> byPath = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            byPath.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(byPath);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        database.mainHandler.post(() -> done.setResult(null));
        return done.getTask();
    }

    /** Called now with the current value, then after every write that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(this, database.valueAt(path));
        database.mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    /** Called now with onChildAdded for each child there is, then for each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(this, listener);
    }

    public interface CompletionListener {
        /** The error is null when the write succeeded, as it always does in this tree. */
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
