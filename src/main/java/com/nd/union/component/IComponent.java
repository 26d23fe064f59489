package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;

/**
 * An optional part listed in the asset union.component.dat. It receives every component message
 * and returns true for one it consumed, which then reaches no later component.
 */
public interface IComponent {
    <T> boolean sendMessage(Context context, String method, Bundle params, UnionCallback<T> callback);
}
