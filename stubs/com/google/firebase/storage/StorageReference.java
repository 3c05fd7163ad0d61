/*
 * Stand-in for Firebase Storage's reference, which no registry here serves: a path in the bucket
 * folder that FirebaseStorage names. The folder is looked up at each download, so the setting may
 * change while the app runs.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String joined = (path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Fails for a missing file, or one larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        String bucket = System.getProperty(FirebaseStorage.DIR_SETTING);
        File file = new File(bucket == null ? "" : bucket, path);
        // Failures come as IOExceptions here; the SDK fails with StorageException.
        try {
            if (bucket == null || !file.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + getPath());
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("The maximum allowed buffer size was exceeded: " + getPath());
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
