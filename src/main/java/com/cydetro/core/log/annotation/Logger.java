package com.cydetro.core.log.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志注解
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Logger {

    /**
     * 所属模块
     */
    String module() default "";

    /**
     * 请求方法名
     */
    String method() default "";

    /**
     * 详细描述
     */
    String remark() default "";
}
