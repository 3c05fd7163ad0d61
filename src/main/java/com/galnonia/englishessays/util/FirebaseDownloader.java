/*
 * Downloads a file from Firebase Cloud Storage into memory and hands the bytes to a BytesCallback.
 * The storage root reference is created once, when the class is first loaded, and each call
 * resolves endPoint as a path under that root. A successful download passes the bytes and any
 * failure passes null, so callers must treat null as a failed download.
 */
package com.galnonia.englishessays.util;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseDownloader {

    private static FirebaseStorage storage;

    private static StorageReference storageReference;



    static {

        storage = FirebaseStorage.getInstance();
        storageReference =	storage.getReference();

    }

    public static void downloadFromFirebase(final int maxSize, String endPoint, final BytesCallback callback){
        AppUtils.logDebug("getRemoteFirebase+++++");


       // maxSize is multiplied by 1048576 in int arithmetic, so 5 gives 5,242,880 bytes and values
       // of 2048 or more overflow. A file larger than the limit fails and reaches the callback as
       // null.
       StorageReference remoteRef =  storageReference.child(endPoint);

        // Download into memory, limited to maxSize megabytes
        remoteRef.getBytes(maxSize *1048576)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        AppUtils.logDebug("onSuccess+++++");
                        callback.onBytesReady(bytes);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        AppUtils.logDebug("onFailure+++++");
                        callback.onBytesReady(null);
                    }
                });
    }
}
