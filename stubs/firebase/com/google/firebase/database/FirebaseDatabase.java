// A stand-in for Firebase Realtime Database (com.google.firebase.database), not the real library:
// only the members this app calls, keeping one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The one database of the process. The tree is built of TreeMaps (children ordered by key) whose
 * leaves are the values given to setValue; a write copies the maps along its path instead of
 * changing them, so a snapshot keeps the data it was made with.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<Map.Entry<String[], ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Empties the tree and drops every listener (for tests, which share one process). */
    public static synchronized void reset() {
        INSTANCE.root = null;
        INSTANCE.listeners.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Stores value at path and tells each listener whose node's value changed by it. */
    synchronized void write(String[] path, Object value) {
        Object oldRoot = root;
        root = put(root, path, 0, normalize(value));
        for (Map.Entry<String[], ValueEventListener> l : listeners) {
            Object after = get(root, l.getKey());
            if (!Objects.equals(get(oldRoot, l.getKey()), after)) {
                post(l.getValue(), l.getKey(), after);
            }
        }
    }

    /** Tells listener the value at path now (posted); if keep, also on every later change. */
    synchronized void listen(String[] path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        post(listener, path, get(root, path));
    }

    /** Drops listener from path's listeners. */
    synchronized void unlisten(String[] path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).getValue() == listener && Arrays.equals(listeners.get(i).getKey(), path)) {
                listeners.remove(i);
            }
        }
    }

    private static void post(final ValueEventListener listener, String[] path, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object get(Object node, String[] path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of node with value at path[i..]; an emptied map becomes null (nothing). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(copy.get(path[i]), path, i + 1, value);
        if (child == null) {
            copy.remove(path[i]);
        } else {
            copy.put(path[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A Map value becomes a subtree of TreeMaps without null or empty children. */
    private static Object normalize(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) {
                tree.put(String.valueOf(e.getKey()), child);
            }
        }
        return tree.isEmpty() ? null : tree;
    }
}
