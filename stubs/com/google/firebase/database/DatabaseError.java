package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database error. The in-memory tree refuses no read, so none
 * is ever raised.
 */
public class DatabaseError {
}
