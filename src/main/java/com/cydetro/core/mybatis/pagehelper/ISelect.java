package com.cydetro.core.mybatis.pagehelper;

/**
 * 查询接口
 * 
 */
public interface ISelect {
    /**
     * 查询方法
     */
    void doSelect();
}
