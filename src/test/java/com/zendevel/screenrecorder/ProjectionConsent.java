/*
 * Builds the result intent a screen-capture consent would return, holding a Binder whose local
 * interface is a dynamic proxy of IMediaProjection. The proxy answers asBinder with that Binder
 * and stores the callback passed to start in systemSide. Every other call returns true, zero or
 * null. Tests pass data() as the recorder's extra, then call systemSide.onStop() to act as the
 * system ending the projection.
 */
package com.zendevel.screenrecorder;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/**
 * The consent data that the system returns to RequestMediaProjectionActivity: an intent holding
 * the projection token. The host has no system server, so the token answers every call as granted.
 */
public final class ProjectionConsent {
    /** What the newest projection was started with, through which the system tells it has stopped. */
    public static IMediaProjectionCallback systemSide;

    public static Intent data() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (method.getName().equals("start")) systemSide = (IMediaProjectionCallback) args[0];
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // attachInterface makes queryLocalInterface on this token return the proxy under that
        // descriptor, so in-process code reading the token gets the proxy directly.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
