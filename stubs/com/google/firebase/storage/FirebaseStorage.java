// Stand-in for the Firebase Storage SDK, which no registry here serves: objects kept as files under files/firebase-storage/.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final String bucket;
    final File directory;

    private FirebaseStorage(String bucket, File directory) {
        this.bucket = bucket;
        this.directory = directory;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            FirebaseApp app = FirebaseApp.getInstance();
            String bucket = app.getOptions().getStorageBucket();
            instance = new FirebaseStorage(bucket != null ? bucket : "local",
                    new File(app.getApplicationContext().getFilesDir(), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes the gs://bucket/path form that StorageReference.toString() gives. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// storage URL: " + url);
        int slash = url.indexOf('/', "gs://".length());
        return getReference().child(slash < 0 ? "" : url.substring(slash + 1));
    }
}
