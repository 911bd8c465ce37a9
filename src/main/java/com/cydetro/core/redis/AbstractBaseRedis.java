/*
 * Base class for Redis helpers that holds a BaseRedisTemplate, injected by Spring into the field
 * or set through the setter, for subclasses to use.
 */
package com.cydetro.core.redis;

import com.cydetro.core.redis.impl.BaseRedisTemplate;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBaseRedis<K, V> {

    @Autowired
    protected BaseRedisTemplate redisTemplate;

    public void setRedisTemplate(BaseRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public BaseRedisTemplate getRedisTemplate() {
        return redisTemplate;
    }

}
