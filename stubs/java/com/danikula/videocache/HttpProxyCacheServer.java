/*
 * Stand-in for AndroidVideoCache, which no package registry serves. The SDK only names this type
 * (a field of AdSdkManager that nothing sets); it holds nothing.
 */
package com.danikula.videocache;

/**
 * Unlike the library's class, it offers no getProxyUrl and runs no proxy.
 */
public class HttpProxyCacheServer {
}
