/*
 * Loads native library "secrets" on first class use; all four getters run natively.
 */
package com.security;

public class Secrets {

    static {
        System.loadLibrary("secrets");
    }

    public native String getLiveUrl();

    public native String getSecretId();

    public native String getSecretKey();

    public native String getSafeNetKey();
}
