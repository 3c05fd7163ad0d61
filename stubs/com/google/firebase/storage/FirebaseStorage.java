/*
 * Stand-in for Firebase Storage, which no registry here serves: the bucket is a local folder named
 * by the system property "firebase.storage.dir" (see StorageReference).
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    public static final String DIR_SETTING = "firebase.storage.dir";

    private static FirebaseStorage instance;

    /**
     * No FirebaseApp needed, unlike the SDK.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
