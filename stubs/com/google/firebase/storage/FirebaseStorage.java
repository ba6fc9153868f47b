package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage: the bucket is a local folder, storage-bucket in the temporary
 * folder.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File bucket = new File(System.getProperty("java.io.tmpdir"), "storage-bucket");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
