/*
 * Stand-in for Firebase Instance ID's result, which no registry here serves (see FirebaseInstanceId).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
