/*
 * Contract for a cache of serializable responses keyed by a string, with optional per-entry
 * expiration and a full clear.
 */
package com.lordaren.android.util;

import java.io.Serializable;

public interface ApiConnectorCache
{

    public abstract Serializable get(String url);

    public abstract boolean put(String id, Serializable response);

    public abstract boolean put(String id, Serializable response, int expiration);

    public abstract void clear();

}
