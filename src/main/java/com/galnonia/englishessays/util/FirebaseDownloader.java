package com.galnonia.englishessays.util;

import com.google.firebase.storage.d_2;
import com.google.firebase.storage.i;

import d.d.b.b.g.f_2;
import d.d.b.b.g.g_2;

public class FirebaseDownloader {

    private static d_2 storage;

    private static i storageReference;



    static {

        storage = d_2.d();
        storageReference =	storage.h();

    }

    public static void downloadFromFirebase(final int maxSize, String endPoint, final BytesCallback callback){
        AppUtils.logDebug("getRemoteFirebase+++++");


       i remoteRef =  storageReference.e(endPoint);

        // Download into memory, limited to maxSize megabytes
        remoteRef.k(maxSize *1048576)
                .h(new g_2<byte[]>() {
                    @Override
                    public void b(byte[] bytes) {
                        AppUtils.logDebug("onSuccess+++++");
                        callback.onBytesReady(bytes);

                    }
                })
                .f(new f_2() {
                    @Override
                    public void e(Exception exception) {
                        AppUtils.logDebug("onFailure+++++");
                        callback.onBytesReady(null);
                    }
                });
    }
}
