package com.google.firebase.storage;

import android.net.Uri;

/** Stand-in for the Firebase Storage upload: it holds the snapshot of a finished upload. */
public class UploadTask {

    public static class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** A Uri of the stored copy. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
