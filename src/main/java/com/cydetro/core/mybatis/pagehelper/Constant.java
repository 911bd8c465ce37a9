/*
 * Fixed names for the page helper, kept in an interface so every field is implicitly public static
 * final and can be used unqualified by implementing classes.
 */
package com.cydetro.core.mybatis.pagehelper;

/**
 * 用到的一些名称常量类
 */
public interface Constant {
    public static final String SUFFIX_PAGE = "_PageHelper";
    public static final String SUFFIX_COUNT = "_PageHelper_Count";
    public static final String PAGEPARAMETER_FIRST = "First_PageHelper";
    public static final String PAGEPARAMETER_SECOND = "Second_PageHelper";
    public static final String PROVIDER_OBJECT = "_provider_object";
    public static final String ORIGINAL_PARAMETER_OBJECT = "_ORIGINAL_PARAMETER_OBJECT";
}
