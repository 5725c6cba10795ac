// Stand-in for the Firebase Storage SDK, which no registry here serves: one stored object, a file under files/firebase-storage/ by its path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Each task does its file work on the main thread and completes there. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (part.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(part);
        }
        return new StorageReference(storage, joined.toString());
    }

    private File file() {
        return new File(storage.directory, path);
    }

    private File existingFile() throws FileNotFoundException {
        File file = file();
        // A missing object fails the task with FileNotFoundException here, where the public SDK
        // fails it with a StorageException whose code is object not found.
        if (!file.isFile()) throw new FileNotFoundException("Object does not exist at location " + this);
        return file;
    }

    /**
     * Returns a plain Task<Void> here, where the public SDK returns an UploadTask.
     */
    public Task<Void> putBytes(byte[] bytes) {
        return Tasks.call(() -> {
            File file = file();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return null;
        });
    }

    /** A file:// URI of the stored object. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(() -> Uri.fromFile(existingFile()));
    }

    public Task<Void> getFile(File destination) {
        return Tasks.call(() -> {
            Files.copy(existingFile().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }

    public Task<Void> delete() {
        return Tasks.call(() -> {
            if (!existingFile().delete()) throw new java.io.IOException("Could not delete " + this);
            return null;
        });
    }

    /** gs://bucket/path, the form FirebaseStorage.getReferenceFromUrl takes back. */
    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
