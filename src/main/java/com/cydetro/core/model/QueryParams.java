/*
 * Builds JPA criteria queries for one entity type, using the runtime class of the example object t
 * as the query root and reading t's fields whenever a condition method gets no explicit value. The
 * condition methods (eq, like, glte, in and the others) each append to one shared predicate list,
 * and the order methods append to a shared order list. newCriteriaQuery or newTupleCriteriaQuery
 * then turns that state into a query, adding a default order and the joins of linked QueryParams
 * through addLinkCondition. convertCriteriaToJpql picks one of the two queries by the tuple flag
 * set in the constructor and renders it as a JPQL string.
 */
package com.cydetro.core.model;

import com.cydetro.core.service.BaseCriteriaQuery;
import com.cydetro.core.util.ReflectUtils;
import com.cydetro.core.util.SpringBeanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Tuple;
import javax.persistence.criteria.AbstractQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.hibernate.jpa.spi.HibernateEntityManagerImplementor;

public class QueryParams<T> implements Serializable {

	private static final long serialVersionUID = 5335598865370159569L;
	/**
	 * Looked up from the Spring context in the constructor; used to read field values from t when
	 * a condition method is called without a value.
	 */
	ReflectUtils reflectUtil = null;

	/**
	 * 筛选字段
	 */
	private Root<T> from;
	/**
	 * 条件
	 */
	private List<Predicate> predicates;

	/**
	 * 根据JPA条件生成JPQL
	 */
	private CriteriaQuery<T> criteriaQuery;
	
	/**
	 * 根据JPA条件生成JPQL
	 */
	private CriteriaQuery<Tuple> criteriaTupleQuery;

	/**
	 * Taken from emf in the constructor; every predicate and order in this object is made with it.
	 */
	private CriteriaBuilder criteriaBuilder;
	/**
	 * 排序条件
	 */
	private List<Order> orders;
	/**
	 * TODO<子查询>
	 */
	private Map<String, QueryParams<T>> subQuery;
	/**
	 * TODO<联合查询参数语句>
	 */
	private Map<String, QueryParams<T>> linkQuery;
	/**
	 * TODO<子查询需返回的字段>
	 */
	private String projection;

	/**
	 * 分组
	 */
	private String groupBy;
	
	/**
	 * Set once in the constructor: it decides which of the two queries owns the root, and which
	 * query convertCriteriaToJpql renders.
	 */
	private boolean tupleFlag = false;

	private EntityManagerFactory emf;

	/**
	 * Example entity: its runtime class is the root type, and its fields supply condition values
	 * when none are passed.
	 */
	private T t;

	/**
	 * 选择某些字段
	 */
	private String selections; 
	
	/**
	 * Only isTuple[0] is read. new QueryParams(e) and new QueryParams(e, false) put the root on
	 * the entity query, while new QueryParams(e, true) puts it on the tuple query; both queries
	 * are created either way.
	 */
	public QueryParams(T t, boolean... isTuple) {
		this.t = t;
		// Needs a running Spring context with beans named "reflectUtils" and
		// "entityManagerFactory".
		reflectUtil = (ReflectUtils) SpringBeanUtils.getBean("reflectUtils");
		emf = (EntityManagerFactory) SpringBeanUtils
				.getBean("entityManagerFactory");
		// The criteria are built with the factory's builder; an EntityManager is opened only to
		// render the JPQL, and closed after it.
		criteriaBuilder = emf.getCriteriaBuilder();
		criteriaQuery = criteriaBuilder.createQuery((Class<T>) t.getClass());
		criteriaTupleQuery = criteriaBuilder.createTupleQuery();
		if (0 == isTuple.length){
			tupleFlag = false;
			from = criteriaQuery.from((Class<T>) t.getClass());
		}else if (isTuple[0]){
			tupleFlag = true;
			from = criteriaTupleQuery.from((Class<T>) t.getClass());
		}else {
			tupleFlag = false;
			from = criteriaQuery.from((Class<T>) t.getClass());
		}
		predicates = new ArrayList<Predicate>();
		orders = new ArrayList<Order>();
	}

	/**
	 * 用于判断参数是否为空，如果为空则返回true，如不为空则返回false
	 * @param value
	 * @return
	 */
	private boolean isNullOrEmpty(Object value) {
		// A null value fails both instanceof tests and is caught by the last line. An empty
		// varargs array counts as empty, so eq("name", true) falls back to t's field. A
		// one-element array holding null does not count as empty.
		if(value instanceof String ) {
			return value==null||"".equals(value);
		} else if(value instanceof Object[] ) {
			return 0 == ((Object[])value).length;
		}
		return value==null;
	}
	

	@SuppressWarnings("unused")
	private void addSubQuery(String propertyName, QueryParams<T> subParams) {
		if (subQuery == null)
			subQuery = new HashMap<String, QueryParams<T>>();
		if (subParams.projection == null)
			throw new RuntimeException("子查询字段未设置");
		subQuery.put(propertyName, subParams);
	}

	@SuppressWarnings("unused")
	private void addSubQuery(QueryParams subParams) {
		addSubQuery(subParams.projection, subParams);
	}

	/**
	 * 增加联合查询条件
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public void addLinkQuery(String propertyName, QueryParams subParams) {
		if (linkQuery == null)
			linkQuery = new HashMap<String, QueryParams<T>>();
		linkQuery.put(propertyName, subParams);
	}

	/**
	 * Adds one predicate that ORs an equality per property, for example ["a","b"] with 5 gives a =
	 * 5 OR b = 5. It is ANDed with the other predicates. A null or empty value, or an empty list,
	 * adds nothing.
	 */
	public void or(List<String> propertyName, Object value) {
		if (isNullOrEmpty(value))
			return;
		if (propertyName == null || propertyName.size() == 0) {
			return;
		}
		Predicate predicate = criteriaBuilder.or(criteriaBuilder.equal(
				from.get(propertyName.get(0)), value));
		for (int i = 1; i < propertyName.size(); i++) {
			predicate = criteriaBuilder.or(predicate, criteriaBuilder.equal(
					from.get(propertyName.get(i)), value));
		}
		predicates.add(predicate);
	}

	public void orLike(List<String> propertyName, String value) {
		if (isNullOrEmpty(value))
			return;
		if (propertyName.size() == 0) {
			return;
		}
		// A value with no % is wrapped on both sides ("ab" becomes "%ab%"); a value that already
		// has a % is used as given.
		if (value.indexOf("%") < 0) {
			value = "%" + value + "%";
		}
		Predicate predicate = criteriaBuilder.or(criteriaBuilder.like(
				from.<String> get(propertyName.get(0)), value.toString()));
		for (int i = 1; i < propertyName.size(); i++) {
			predicate = criteriaBuilder.or(predicate, criteriaBuilder.like(
					from.<String> get(propertyName.get(i)), value));
		}
		predicates.add(predicate);
	}

	

	/**
	 * 判断字段是否为空
	 * 
	 */
	public void isNull(String propertyName) {
		predicates.add(criteriaBuilder.isNull(from.get(propertyName)));
	}

	/**
	 * 判断字段是否不为空
	 * 
	 */
	public void isNotNull(String propertyName) {
		predicates.add(criteriaBuilder.isNotNull(from.get(propertyName)));

	}

	/**
	 * Only value[0] is used. When it is null and ignoreNull is false, the condition becomes IS
	 * NULL instead of being dropped.
	 */
	public void eq(String propertyName, boolean ignoreNull, Object... value) {
		Object queryValue = null;
		if(isNullOrEmpty(value)){
			queryValue = reflectUtil.getFieldValue(t, propertyName);
		}else {
			queryValue = value[0];
		}
		if (null == queryValue) {
			if (ignoreNull)
				return;
			isNull(propertyName);
			return;
		}
		predicates.add(criteriaBuilder.equal(from.get(propertyName), queryValue));
	}

	/**
	 * 不等于
	 * @param propertyName
	 * @param ignoreNull
	 * @param value
	 */
	public void notEq(String propertyName, boolean ignoreNull, Object... value) {
		Object queryValue = null;
		if(isNullOrEmpty(value)){
			queryValue = reflectUtil.getFieldValue(t, propertyName);
		}else {
			queryValue = value[0];
		}
		// Mirrors eq: a null value gives IS NOT NULL unless ignoreNull is true.
		if (null == queryValue) {
			if (ignoreNull)
				return;
			isNotNull(propertyName);
			return;
		}
		predicates.add(criteriaBuilder.notEqual(from.get(propertyName), queryValue));
	}

	/**
	 * in
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void in(String propertyName, Collection value) {
		// A null or empty collection adds no predicate, so the column is left unfiltered rather
		// than matching no rows.
		if (null == value || value.size() == 0) {
			return;
		}
		Iterator iterator = value.iterator();
		CriteriaBuilder.In in = criteriaBuilder.in(from.get(propertyName));
		while (iterator.hasNext()) {
			in.value(iterator.next());
		}
		predicates.add(in);
	}

	public void notIn(String propertyName, Collection value) {
		if (null == value || value.size() == 0) {
			return;
		}
		Iterator iterator = value.iterator();
		CriteriaBuilder.In in = criteriaBuilder.in(from.get(propertyName));
		while (iterator.hasNext()) {
			in.value(iterator.next());
		}
		// Same as in, but the IN predicate is negated.
		predicates.add(criteriaBuilder.not(in));
	}
	
	/**
	 * like %%
	 * 
	 * @param propertyName
	 * @param ignoreNull
	 * @param value
	 */
	public void like(String propertyName, boolean ignoreNull, String... value) {
		Object queryValue = null;
		if(isNullOrEmpty(value)){
			queryValue = reflectUtil.getFieldValue(t, propertyName);
		}else {
			queryValue = value[0];
		}
		// With ignoreNull false a null value becomes IS NULL, as in eq, and an empty string becomes
		// the pattern "%%".
		if (null == queryValue || "".equals(queryValue)) {
			if (ignoreNull)
				return;
			if (null == queryValue) {
				isNull(propertyName);
				return;
			}
		}
		// "ab" becomes "%ab%" (contains), while a value that already holds a % such as "a%" is
		// passed through unchanged.
		if(queryValue.toString().indexOf("%") < 0){
			queryValue = "%"+queryValue+"%";
		}
		predicates.add(criteriaBuilder.like(from.<String>get(propertyName),
				queryValue.toString()));
	}

	/**
	 * like %xxx
	 * 
	 * @param propertyName
	 * @param ignoreNull
	 * @param value
	 */
	public void llike(String propertyName, boolean ignoreNull,String... value) {
		Object queryValue = null;
		if(isNullOrEmpty(value)){
			queryValue = reflectUtil.getFieldValue(t, propertyName);
		}else {
			queryValue = value[0];
		}
		if (null == queryValue || "".equals(queryValue)) {
			if (ignoreNull)
				return;
			if (null == queryValue) {
				isNull(propertyName);
				return;
			}
		}
		// Only a leading % is added ("ab" becomes "%ab", which matches values ending in ab),
		// unless the value already holds a %.
		if(queryValue.toString().indexOf("%") < 0){
			queryValue = "%"+queryValue;
		}
		predicates.add(criteriaBuilder.like(from.<String>get(propertyName),
				queryValue.toString()));
	}

	/**
	 * like xxx%
	 * 
	 * @param propertyName
	 * @param ignoreNull
	 * @param value
	 */
	public void rlike(String propertyName, boolean ignoreNull, String... value) {
		Object queryValue = null;
		if(isNullOrEmpty(value)){
			queryValue = reflectUtil.getFieldValue(t, propertyName);
		}else {
			queryValue = value[0];
		}
		if (null == queryValue || "".equals(queryValue)) {
			if (ignoreNull)
				return;
			if (null == queryValue) {
				isNull(propertyName);
				return;
			}
		}
		// Only a trailing % is added ("ab" becomes "ab%", which matches values starting with ab).
		if(queryValue.toString().indexOf("%") < 0){
			queryValue = queryValue+"%";
		}
		predicates.add(criteriaBuilder.like(from.<String>get(propertyName),queryValue.toString()));
	}

	public void between(String propertyName, Date lo, Date hi) {
		// Both bounds must be non-null, or no predicate is added.
		if (!isNullOrEmpty(lo)&&!isNullOrEmpty(hi)) {
			predicates.add(criteriaBuilder.between(from.<Date>get(propertyName),lo,hi));
		}
	}
	
	public void between(String propertyName, Number lo, Number hi) {
		// Each bound is optional and applied on its own through ge and le, so between("age", 18,
		// null) gives age >= 18 only.
		if (!isNullOrEmpty(lo)) {
			ge(propertyName, lo);
		}
		if (!isNullOrEmpty(hi)) {
			le(propertyName, hi);
		}
	}

	/**
	 * 按值的类型（数字、日期、字符串）构造比较条件
	 */
	@SuppressWarnings({ "rawtypes"})
	public void glte(String optr,String propertyName,Object... value) {
		// With no values the type is taken from the field of t, which the branches below then use.
		// A null value matches no type and adds nothing.
		Object typeValue = isNullOrEmpty(value) ? reflectUtil.getFieldValue(t, propertyName) : value[0];
		// An optr other than le, lt, ge or gt adds nothing. A value that is not a Number, Date or
		// String also adds nothing.
		if( typeValue instanceof Number ) {
			Number queryValue = null;
			// A value read from t is re-parsed through toString into a Double (Integer 5 becomes
			// 5.0); a value that is passed in is used as is.
			if(isNullOrEmpty(value)){
				try{
					queryValue = Double.parseDouble(typeValue.toString());
				}catch (Exception e) {
					return;
				}
			}else {
				queryValue = (Number)value[0];
			}
			if( "le".equalsIgnoreCase(optr) ) {
				predicates.add(criteriaBuilder.le(from.<Number>get(propertyName), queryValue));
			} else if( "lt".equalsIgnoreCase(optr) ) {
				predicates.add(criteriaBuilder.lt(from.<Number>get(propertyName), queryValue));
			} else if( "ge".equalsIgnoreCase(optr) ) {
				predicates.add(criteriaBuilder.ge(from.<Number>get(propertyName), queryValue));
			} else if( "gt".equalsIgnoreCase(optr) ) {
				predicates.add(criteriaBuilder.gt(from.<Number>get(propertyName), queryValue));
			}
		} else {
			Object queryValue = null;
			if( typeValue instanceof Date ){
				if(isNullOrEmpty(value)){
					try{
						queryValue = (Date) typeValue;
					}catch (Exception e) {
						return;
					}
				}else {
					queryValue = (Date)value[0];
				}
				// The field is compared with the date value itself.
				Expression<Date> param = criteriaBuilder.literal((Date) queryValue);
				if("le".equalsIgnoreCase(optr)){
					predicates.add(criteriaBuilder.lessThanOrEqualTo(from.<Date>get(propertyName),param));
				}else if( "lt".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.lessThan(from.<Date>get(propertyName), param));
				} else if( "ge".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.greaterThanOrEqualTo(from.<Date>get(propertyName), param));
				} else if( "gt".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.greaterThan(from.<Date>get(propertyName), param));
				}
			} else if( typeValue instanceof String ){
				if(isNullOrEmpty(value)){
					try{
						queryValue = typeValue.toString();
					}catch (Exception e) {
						return;
					}
				}else {
					queryValue = (String) value[0];
				}
				// The field is compared with the string value itself.
				Expression<String> param = criteriaBuilder.literal((String) queryValue);
				if("le".equalsIgnoreCase(optr)){
					predicates.add(criteriaBuilder.lessThanOrEqualTo(from.<String>get(propertyName),param));
				}else if( "lt".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.lessThan(from.<String>get(propertyName), param));
				} else if( "ge".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.greaterThanOrEqualTo(from.<String>get(propertyName), param));
				} else if( "gt".equalsIgnoreCase(optr) ) {
					predicates.add(criteriaBuilder.greaterThan(from.<String>get(propertyName), param));
				}
			}
		}
	}

	/**
	 * <=
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void le(String propertyName, Object... value) {
		// le, lt, ge and gt only fix the operator; the value and type handling all live in glte.
		glte("le",propertyName,value);
	}

	/**
	 * <
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void lt(String propertyName, Object... value) {
		glte("lt",propertyName,value);
	}

	/**
	 * >=
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void ge(String propertyName, Object... value) {
		glte("ge",propertyName,value);
	}

	/**
	 * >
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void gt(String propertyName, Object... value) {
		glte("gt",propertyName,value);
	}

	/**
	 * The predicate should be built with getCriteriaBuilder() and getFrom() so that it refers to
	 * this query's root.
	 */
	public void addCriterions(Predicate predicate) {
		predicates.add(predicate);
	}

	public CriteriaQuery<T> newCriteriaQuery() {
		// The where clause is reset from the current predicates on every call, and
		// addLinkCondition then extends it.
		criteriaQuery.where(predicates.toArray(new Predicate[0]));
		// 如果未指定排序条件，则默认按sn asc排序，sn值相同则按最大Id排序
		if (0 == orders.size()) {
			// These default orders go into the orders list itself, so later builds keep them. They
			// need the entity to have sn and id attributes.
			addOrder("sn", "asc");
			addOrder("id", "desc");
		}
		criteriaQuery.orderBy(orders);
		addLinkCondition(this, from, criteriaQuery);
		return criteriaQuery;
	}
	
	/**
	 * 组构造Tuple 查询
	 */
	@SuppressWarnings("unchecked")
	public CriteriaQuery<Tuple> newTupleCriteriaQuery(){
		criteriaTupleQuery.where(predicates.toArray(new Predicate[0]));
		//按选择的字段进行查询
		if(null!=selections){
			// Names are comma-separated and used as split, without trimming. Each selection is
			// aliased by its field name, so "name,age" lets a result be read with
			// tuple.get("name").
			String[] selectedFields = selections.split(",");
			@SuppressWarnings("rawtypes")
			List<Selection<?>> l = new ArrayList<Selection<?>>();
			for (String field : selectedFields) {
				l.add(from.get(field).alias(field));
			}
			criteriaTupleQuery.multiselect(l);
		}
		//分组
		if(!isNullOrEmpty(groupBy)){
			// Grouping uses the same comma-separated format as selections and applies only to the
			// tuple query.
			String[] fields = groupBy.split(",");
			@SuppressWarnings("rawtypes")
			List<Expression<?>> l = new ArrayList<Expression<?>>();
			for (String field : fields) {
				l.add(from.get(field));
			}
			criteriaTupleQuery.groupBy(l);
		}
		// 如果未指定排序条件，则默认按最大Id排序
		if (0 == orders.size()) {
			addOrder("id", "desc");
		}
		criteriaTupleQuery.orderBy(orders);
		addLinkCondition(this, from, criteriaTupleQuery);
		return criteriaTupleQuery;
	}
	
	@SuppressWarnings("unchecked")
	private void addLinkCondition(QueryParams<T> queryParams, From<?, ?> path, AbstractQuery<?> query) {
		Map<String, QueryParams<T>> subQuery = queryParams.linkQuery;
		if (subQuery == null)
			return;
		Iterator<String> queryIterator = subQuery.keySet().iterator();
		while (queryIterator.hasNext()) {
			String key = queryIterator.next();
			QueryParams<T> sub = subQuery.get(key);
			// The linked query's predicates are made on its own root, which takes the alias of the
			// join (made once, however often the query is built), and they are added to the where
			// clause of the query being built.
			String alias = (path == from ? "link" : path.getAlias()) + "_" + key;
			Join<?, ?> join = null;
			for (Join<?, ?> j : path.getJoins()) {
				if (alias.equals(j.getAlias()))
					join = j;
			}
			if (null == join) {
				join = path.join(key);
				join.alias(alias);
			}
			sub.from.alias(alias);
			// A linked query with no predicates adds an empty conjunction, which the builder
			// treats as true.
			query.where(criteriaBuilder.and(query.getRestriction(),
					criteriaBuilder.and(sub.predicates.toArray(new Predicate[0]))));
			// Recurses into the linked query's own links, joined on this join.
			addLinkCondition(sub, join, query);
		}
		return;
	}

	/** 增加排序 */
	public void addOrder(String propertyName, String order) {
		if (order == null || propertyName == null)
			return;
		if (orders == null)
			orders = new ArrayList<Order>();
		if (order.equalsIgnoreCase("asc"))
			orders.add(criteriaBuilder.asc(from.get(propertyName)));
		else if (order.equalsIgnoreCase("desc"))
			orders.add(criteriaBuilder.desc(from.get(propertyName)));
	}

	/** 设置单一排序字段 */
	public void setOrder(String propertyName, String order) {
		// Clears any earlier orders first. If order is not asc or desc, the list is left empty, so
		// the build methods fall back to their default order.
		orders = null;
		addOrder(propertyName, order);
	}

	/**
	 * Each call rebuilds the chosen query from the current state, and that build adds the default
	 * orders and joins as it goes.
	 */
	public String convertCriteriaToJpql() {
		EntityManager em = emf.createEntityManager();
		try {
			HibernateEntityManagerImplementor hem = em.unwrap(HibernateEntityManagerImplementor.class);
			BaseCriteriaQuery criteriaQueryUtil = new BaseCriteriaQuery(hem);
			if(tupleFlag){
				return criteriaQueryUtil.getJPQL(t, newTupleCriteriaQuery());
			}else{
				return criteriaQueryUtil.getJPQL(t, newCriteriaQuery());
			}
		} finally {
			em.close();
		}
	}

	public String getProjection() {
		return projection;
	}

	public void setProjection(String projection) {
		this.projection = projection;
	}

	public List<Order> getOrders() {
		return orders;
	}

	/**
	 * Replaces the list that addOrder appends to and that the build methods apply.
	 */
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	/**
	 * The root of whichever query the tuple flag chose; use it to build custom predicates for
	 * addCriterions.
	 */
	public Root<T> getFrom() {
		return from;
	}

	public List<Predicate> getPredicates() {
		return predicates;
	}

	/**
	 * Later condition methods append to the list given here.
	 */
	public void setPredicates(List<Predicate> predicates) {
		this.predicates = predicates;
	}

	public CriteriaQuery<T> getCriteriaQuery() {
		return criteriaQuery;
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return criteriaBuilder;
	}

	public void setFetchModes(List<String> fetchField, List<String> fetchMode) {
	}

	public String getGroupBy() {
		return groupBy;
	}

	/**
	 * Read only by newTupleCriteriaQuery.
	 */
	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public String getSelections() {
		return selections;
	}

	/**
	 * Comma-separated field names; read only by newTupleCriteriaQuery, which selects just these
	 * fields.
	 */
	public void setSelections(String selections) {
		this.selections = selections;
	}

	public T getT() {
		return t;
	}
	
	
}
