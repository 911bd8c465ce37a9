/*
 * Repository contract that extends JpaRepository with insert, update, delete, count and query
 * operations. These work by entity object, by QueryParams template, by JPQL or by native SQL, with
 * paged variants. @NoRepositoryBean stops Spring Data from creating a repository for this
 * interface itself, so it only serves as a parent for entity-specific repository interfaces.
 */
package com.cydetro.core.service;

import com.cydetro.core.model.Pagination;
import com.cydetro.core.model.QueryParams;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseService<T, ID extends Serializable> extends JpaRepository<T, ID> {
	/**
	 * The entity class is passed at run time, separately from T, so the lookup can target a type
	 * other than the repository's own.
	 */
	public T get(Class entity, Serializable id) throws Exception;

	/**
	 * syncCache is a varargs parameter, so callers may leave it out entirely or pass one or more
	 * flags.
	 */
	public void insert(Object object, boolean... syncCache) throws Exception;

	public void insert(QueryParams<T> paramtemplate, boolean... syncCache) throws Exception;

	public void update(Object object, boolean... syncCache) throws Exception;

	public void update(QueryParams<T> whereParams, QueryParams<T> setParams, boolean... syncCache) throws Exception;

	public void insertOrUpdate(Object object, boolean... syncCache) throws Exception;

	public void delete(Object object, boolean... syncCache) throws Exception;

	/**
	 * tablename's pk's value
	 */
	@SuppressWarnings("rawtypes")
	public void delete(Class tableClass, String[] ids) throws Exception;

	/**
	 * ids: List of entity's pk's value
	 */
	public void deleteByIds(Object id) throws Exception;

	/**
	 * tablename's pk's value
	 */
	@SuppressWarnings("rawtypes")
	public void delete(Class tableClass, String id) throws Exception;

	public void delete(QueryParams<T> template) throws Exception;

	public Long getCount(QueryParams<T> template) throws Exception;

	public Long getCount(String sql) throws Exception;

	/**
	 * There are two paging styles: one takes and returns a Pagination, and the other takes a page
	 * number and size and returns only the list.
	 */
	public Pagination query(QueryParams<T> template, Pagination page) throws Exception;

	public List<T> query(QueryParams<T> template, int pageno, int pagesize) throws Exception;

	public List<T> query(QueryParams<T> template) throws Exception;

	public List<T> queryByJpql(String jpql) throws Exception;

	public Pagination queryByJpql(String jpql, Pagination page) throws Exception;

	/**
	 * Unlike queryByJpql, this returns each row as a map instead of as T.
	 */
	public List<Map<String, Object>> queryMapByJpql(String jpql) throws Exception;

	public List<T> queryByJpql(String jpql, int pageno, int pagesize) throws Exception;

	/**
	 * Rows come back untyped as List<Object>, while queryMapBySql returns each row as a map.
	 */
	public List<Object> queryBySql(String sql) throws Exception;

	public List<Map<String, Object>> queryMapBySql(String sql) throws Exception;

	public List<T> queryBySql(String sql, int pageno, int pagesize) throws Exception;

	public Integer updateSql(String sql) throws Exception;

	public Integer updateJpql(String jpql) throws Exception;

	@SuppressWarnings("rawtypes")
	public void updateJpql(String jpql, List arrayParam) throws Exception;

	/**
	 * 根据指定参数构建查询Criteria对象
	 * 
	 */
	void QueryParamsTest(QueryParams<T> paramtemplate) throws Exception;

}
