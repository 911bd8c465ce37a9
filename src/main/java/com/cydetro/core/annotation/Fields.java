package com.cydetro.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * dataGrid 展示字段注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Fields {
	/**
	 * 字段名称
	 * @return
	 */
	String name() default "未命名";
	/**
	 * 字段宽度
	 * @return
	 */
	String width() default "120";
	/**
	 * 对齐方式		
	 * center	居中
	 * right	靠右
	 * left		靠左
	 * @return
	 */
	String align() default "left";
	
	/**
	 * 表头对齐方式
	 * @return
	 */
	String halign() default "center";
	/**
	 * 排序号
	 * @return
	 */
	int sn() default 9980;
	/**
	 * 是否隐藏
	 * @return
	 */
	boolean hidden() default false;
	

	/**
	 * 为外键时，是否需要进一步解析出显示字段
	 * @return
	 */
	boolean needFormat() default false;
}
