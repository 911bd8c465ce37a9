package com.cydetro.core.redis.impl;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * The Redis template type that AbstractBaseRedis holds.
 */
public class BaseRedisTemplate<K, V> extends RedisTemplate<K, V> {
}
