/*
 * Everything runs inside the process, with no server, no disk and no security rules, and no
 * listener ever gets onCancelled, where Firebase can cancel one, for example when a read is
 * refused.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database server: one in-memory tree of string values per
 * process. A node is a String or a TreeMap of child nodes; a write copies the maps along its path,
 * so a snapshot never changes. Listeners hear of every change on the main thread, in write order.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Firebase builds push keys of 20 characters from the time and random bits; here a key is a
     * dash and the 19-digit counter, so a fresh process gives -0000000000000000001, then
     * -0000000000000000002.
     */
    synchronized String nextPushKey() {
        // The zero-padded counter makes every key sort after the ones given before it.
        return String.format("-%019d", ++pushCount);
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object get(Object node, String[] keys) {
        for (String key : keys) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        // A node left with no children is gone.
        return map.isEmpty() ? null : map;
    }

    synchronized void write(String path, Object value) {
        Object before = root;
        root = put(root, keys(path), 0, value);
        for (Registration registration : new ArrayList<>(registrations)) {
            Object old = get(before, registration.keys);
            Object now = get(root, registration.keys);
            if (!Objects.equals(old, now)) {
                registration.changed(old, now);
            }
        }
    }

    /**
     * With once, the registration is never stored, so it hears only the first call below; a child
     * listener passed with once gets the current children and nothing later.
     */
    synchronized void listen(String path, ValueEventListener valueListener,
                             ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(path, valueListener, childListener, once);
        if (!once) {
            registrations.add(registration);
        }
        // A value listener hears of the location at once, also when it holds nothing; a child
        // listener hears of each child that is there.
        registration.changed(null, get(root, registration.keys));
    }

    synchronized void unlisten(String path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private class Registration {
        final String path;
        final String[] keys;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;

        Registration(String path, ValueEventListener valueListener,
                     ChildEventListener childListener, boolean once) {
            this.path = path;
            this.keys = keys(path);
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        String key() {
            return keys.length == 0 ? null : keys[keys.length - 1];
        }

        void changed(Object old, Object now) {
            if (valueListener != null) {
                post(new DataSnapshot(key(), now), null, 'v');
                return;
            }
            TreeMap<?, ?> oldChildren = old instanceof TreeMap ? (TreeMap<?, ?>) old : new TreeMap<>();
            TreeMap<?, ?> newChildren = now instanceof TreeMap ? (TreeMap<?, ?>) now : new TreeMap<>();
            for (Object key : oldChildren.keySet()) {
                if (!newChildren.containsKey(key)) {
                    post(new DataSnapshot((String) key, oldChildren.get(key)), null, 'r');
                }
            }
            for (Object key : newChildren.keySet()) {
                String previousKey = (String) ((TreeMap<String, ?>) newChildren).lowerKey((String) key);
                DataSnapshot snapshot = new DataSnapshot((String) key, newChildren.get(key));
                if (!oldChildren.containsKey(key)) {
                    post(snapshot, previousKey, 'a');
                } else if (!Objects.equals(oldChildren.get(key), newChildren.get(key))) {
                    post(snapshot, previousKey, 'c');
                }
            }
        }

        void post(final DataSnapshot snapshot, final String previousKey, final char event) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (event == 'v') {
                        if (once) {
                            active = false;
                        }
                        valueListener.onDataChange(snapshot);
                    } else if (event == 'a') {
                        childListener.onChildAdded(snapshot, previousKey);
                    } else if (event == 'c') {
                        childListener.onChildChanged(snapshot, previousKey);
                    } else {
                        childListener.onChildRemoved(snapshot);
                    }
                }
            });
        }
    }
}
