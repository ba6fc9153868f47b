package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database reference: a path into the in-memory tree of
 * {@link FirebaseDatabase}.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores the value here; null removes the node. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, null, listener, false);
        return listener;
    }

    /** Removes the listener only where it was added at this same location. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }
}
