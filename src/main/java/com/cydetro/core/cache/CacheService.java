/*
 * Hands out one MemoryCache per name: the first call for a name creates it, and every later call
 * with that name returns the same instance, even when first calls race.
 */
package com.cydetro.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 缓存服务：按名称取得内存缓存，不存在时新建
 */
@Service("cacheService")
public class CacheService {

	private final Map<String, MemoryCache> caches = new ConcurrentHashMap<String, MemoryCache>();

	public MemoryCache getCache(String name) {
		return caches.computeIfAbsent(name, key -> new MemoryCache());
	}
}
