package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database snapshot: the data at one location of the in-memory
 * tree, as it was when the event was raised.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        String[] keys = FirebaseDatabase.keys(path);
        return new DataSnapshot(keys[keys.length - 1], FirebaseDatabase.get(value, keys));
    }

    /** The value, or null where nothing is; a node with children is no String. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Object childKey : ((TreeMap<?, ?>) value).keySet()) {
                children.add(new DataSnapshot((String) childKey, ((TreeMap<?, ?>) value).get(childKey)));
            }
        }
        return children;
    }
}
