package com.google.firebase.iid;

import java.util.UUID;

import unnamed.bem;
import unnamed.bgm;

/**
 * Stand-in for Firebase's instance id (getInstance as a, getInstanceId as d): the push token is
 * made here, once for the process, instead of by Firebase's servers.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public bem<bgm> d() {
        return new bem<>(new bgm(token));
    }
}
