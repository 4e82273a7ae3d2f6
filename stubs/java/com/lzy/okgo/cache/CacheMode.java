/*
 * Stand-in for the OkGo HTTP library, which no package registry serves.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * This is the only mode here, while the library also offers DEFAULT, IF_NONE_CACHE_REQUEST and
     * FIRST_CACHE_THEN_REQUEST, among others.
     */
    NO_CACHE
}
