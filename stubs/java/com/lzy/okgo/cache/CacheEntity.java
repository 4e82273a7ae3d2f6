/*
 * Stand-in for the OkGo HTTP library, which no package registry serves.
 */
package com.lzy.okgo.cache;

/**
 * Only this constant exists here, while the library's entry also holds a key and the cached data.
 */
public class CacheEntity {
    public static final long CACHE_NEVER_EXPIRE = -1;
}
