/*
 * Extends Spring Data's SimpleJpaRepository with direct EntityManager work: persisting, merging or
 * removing single entities, lists or arrays in flush batches; running JPQL and native SQL text;
 * and paging that runs a count before fetching one page. Several methods rebuild JPQL by cutting
 * the text from QueryParams.convertCriteriaToJpql at " from ", " where " and " order by " and
 * stripping "generatedAlias" prefixes, so they depend on that text's exact shape. The superclass
 * and every helper here share one EntityManager. A ConstraintViolationException that causes an
 * insert to fail is rethrown as DuplicateKeyException.
 */
package com.cydetro.core.service;

import com.cydetro.core.model.Pagination;
import com.cydetro.core.model.QueryParams;
import com.cydetro.core.util.ReflectUtils;
import com.cydetro.core.util.SpringBeanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Selection;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.transaction.annotation.Transactional;

@NoRepositoryBean
public class BaseServiceRepository<T, ID extends Serializable> extends
		SimpleJpaRepository<T, ID> implements BaseService<T, ID> {

	/**
	 * Same EntityManager that the superclass receives; both constructors store it because the
	 * helpers below call it directly.
	 */
	private final EntityManager entityManager;

	public BaseServiceRepository(Class<T> domainClass, EntityManager em) {
		super(domainClass, em);
		this.entityManager = em;
	}

	public BaseServiceRepository(
			JpaEntityInformation<T, ?> entityInformation,
			EntityManager entityManager) {
		super(entityInformation, entityManager);
		this.entityManager = entityManager;
	}

	/**
	 * Number of list or array elements written between flushes; 0 makes the i % batchSize test
	 * throw ArithmeticException.
	 */
	private int batchSize = 50;

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * clazz need not be T; whatever find returns is cast unchecked to T.
	 */
	public T get(Class clazz, Serializable id) {
		return (T) entityManager.find(clazz, id);
	}

	@Transactional
	public void insert(Object entity, boolean... flush) throws Exception {

		// Flushes after every batchSize-th element and after the last: with 50 and 120 elements,
		// flushes come at 50, 100 and 120. The flush flags are ignored for lists and arrays.
		if (entity instanceof List) {
			List list = (List) entity;
			int i = 1;
			for (Object o : list) {
				entityManager.persist(o);
				if (((i % batchSize == 0) || (i == list.size())))
					entityManager.flush();
				i++;
			}
		} else if (entity instanceof Object[]) {
			Object[] list = (Object[]) entity;
			int i = 1;
			for (Object o : list) {
				entityManager.persist(o);
				if (((i % batchSize == 0) || (i == list.length)))
					entityManager.flush();
				i++;
			}
		} else {
			try {
				entityManager.persist(entity);

				// With no flag the entity is flushed at once, so constraint errors surface inside
				// this try; passing false leaves them to a later flush, outside this translation.
				if (0 == flush.length || true == flush[0]) {
					entityManager.flush();
				}
			} catch (Exception e) {

				// Only a direct cause is checked, and the new exception carries just the message,
				// not the original as its cause.
				if (e.getCause() instanceof ConstraintViolationException) {
					throw new org.springframework.dao.DuplicateKeyException(
							e.getMessage());
				}
				throw e;
			}
		}
	}

	@Transactional
	public void update(Object entity, boolean... flush) throws Exception {

		// merge copies each object into the persistence context; the managed copies it returns are
		// not kept, so callers' objects stay detached.
		if (entity instanceof List) {
			List list = (List) entity;
			int i = 1;
			for (Object o : list) {
				entityManager.merge(o);
				if (((i % batchSize == 0) || (i == list.size())))
					entityManager.flush();
				i++;
			}
		} else if (entity instanceof Object[]) {
			Object[] list = (Object[]) entity;
			int i = 1;
			for (Object o : list) {
				entityManager.merge(o);
				if (((i % batchSize == 0) || (i == list.length)))
					entityManager.flush();
				i++;
			}
		} else {
			entityManager.merge(entity);

			if (0 == flush.length || true == flush[0]) {
				entityManager.flush();
			}
		}
	}

	@Transactional
	public void insertOrUpdate(Object entity, boolean... flush)
			throws Exception {
		try {
			// -1 means "new": a missing or null id property, or one that does not parse as an int,
			// leads to insert. An id of "7" stamps udate and merges instead.
			int id = -1;
			try {
				String fieldValue = BeanUtils.getProperty(entity, "id");
				if (null != fieldValue) {
					id = Integer.parseInt(fieldValue);
				}
			} catch (Exception e) {
				id = -1;
			}
			if (-1 == id) {
				// Flags are not passed on, so insert always flushes here.
				insert(entity);
			} else {
				// The entity needs a writable udate property; otherwise BeanUtils throws and the
				// outer catch rethrows.
				BeanUtils.setProperty(entity, "udate", Calendar.getInstance()
						.getTime());
				update(entity);
			}
		} catch (Exception e) {

			if (e.getCause() instanceof ConstraintViolationException) {
				throw new org.springframework.dao.DuplicateKeyException(
						e.getMessage());
			}

			throw e;
		}
	}

	@Transactional
	public void delete(Object entity, boolean... flush) throws Exception {
		// remove needs a managed instance, hence merge first. Only a List is batched; any other
		// value, arrays included, is handled as one entity.
		if (entity instanceof List) {
			List list = (List) entity;
			int i = 1;
			for (Object o : list) {
				entityManager.remove(entityManager.merge(o));
				if (((i % batchSize == 0) || (i == list.size())))
					entityManager.flush();
				i++;
			}
		} else {
			entityManager.remove(entityManager.merge(entity));
			if (0 == flush.length || true == flush[0]) {
				entityManager.flush();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> queryByJpql(String jpql) throws Exception {
		// Elements are whatever the JPQL selects, cast unchecked to T.
		return entityManager.createQuery(jpql).getResultList();
	}

	@Transactional
	public Integer updateJpql(String jpql) throws Exception {
		return entityManager.createQuery(jpql).executeUpdate();
	}

	@Transactional
	public Integer updateSql(String sql) throws Exception {
		// Returns the row count reported by the database for the native statement.
		return entityManager.createNativeQuery(sql).executeUpdate();
	}

	public List<Object> queryBySql(String sql) throws Exception {
		return entityManager.createNativeQuery(sql).getResultList();
	}

	public List<Map<String, Object>> queryMapBySql(String sql) throws Exception {
		// Unwraps to Hibernate's NativeQuery so each row becomes a map keyed by column alias.
		return entityManager.createNativeQuery(sql).unwrap(NativeQuery.class)
				.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).getResultList();
	}

	public void delete(Class clazz, String jpqlCondition) throws Exception {
		// A null or empty condition becomes 1=1, so every row of the entity is deleted.
		if (null == jpqlCondition || "".equals(jpqlCondition)) {
			jpqlCondition = "1=1";
		}
		updateJpql("delete " + clazz.getName() + " where " + jpqlCondition);
	}

	@Transactional
	public void delete(Class clazz, String[] ids) throws Exception {
		// The id's Java type comes from the metamodel so ConvertUtils can turn each string into a
		// value of that type before binding.
		String idName = getIdName(clazz, entityManager);
		Class idClass = entityManager.getMetamodel().entity(clazz).getIdType()
				.getJavaType();
		StringBuffer sb = new StringBuffer();
		List<Object> paramList = new ArrayList<Object>();
		sb.append(idName + " in(");
		for (int i = 0; i < ids.length; i++) {
			// each id is bound as a positional parameter of the id type
			sb.append("?" + (i + 1) + ",");
			paramList.add(ConvertUtils.convert(ids[i], idClass));
		}

		// Drops the trailing comma: ids {"3","8"} give "id in(?1,?2)" with parameters [3, 8] when
		// the id attribute is named id.
		String jpqlCondition = sb.substring(0, sb.length() - 1) + ")";

		updateJpql("delete " + clazz.getName() + " where " + jpqlCondition,
				paramList);
	}

	@Transactional
	public void deleteByIds(Object entity) throws Exception {
		// Reads a comma-separated "ids" string from the entity through the reflectUtils bean, then
		// deletes rows of the entity's own class: "4,9" gives ids 4 and 9.
		ReflectUtils reflectUtils = (ReflectUtils) SpringBeanUtils.getBean("reflectUtils");
		String[] ids = ((String) reflectUtils.getFieldValue(entity, "ids"))
				.split(",");
		this.delete(entity.getClass(), ids);
	}

	@SuppressWarnings("unchecked")
	public List<T> queryByJpql(String jpql, int firstResult, int maxResults)
			throws Exception {
		return entityManager.createQuery(jpql)
				.setFirstResult(firstResult).setMaxResults(maxResults)
				.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<T> queryBySql(String sql, int firstResult, int maxResults)
			throws Exception {
		// Offset and limit are applied to the native query; elements are whatever rows it returns,
		// cast unchecked.
		return entityManager.createNativeQuery(sql).setFirstResult(firstResult)
				.setMaxResults(maxResults).getResultList();
	}

	public Pagination queryByJpql(String jpql, Pagination pagination)
			throws Exception {
		// A page or row count of zero or less falls back to page 1 and 20 rows.
		int pageNo = 1;
		int rowsPerPage = 20;
		if (pagination.getPage() > 0) {
			pageNo = pagination.getPage();
		}
		if (pagination.getRows() > 0) {
			rowsPerPage = pagination.getRows();
		}
		// the count keeps the FROM and WHERE of the JPQL, without its select list and order by
		String countJpql = "select count(*) " + jpql.replaceFirst("(?is)^\\s*select\\s.*?\\sfrom\\s", "from ")
				.replaceFirst("(?is)\\sorder\\s+by\\s.*$", "");
		// The rewrite strips the leading select list case-insensitively across line breaks; JPQL
		// that already starts with from gets "select count(*) " prefixed unchanged.
		int count = getCount(countJpql).intValue();
		int totalPageCount = count / rowsPerPage;
		// Page correction: count 40, 20 rows, page 5 gives 40/20 = 2 whole pages and no remainder,
		// so page 2. Count 45, page 5: remainder 5, but 5 - 2 > 2, so page 3, the partial last
		// page.
		if ((pageNo > totalPageCount) && (count % rowsPerPage == 0)) {
			pageNo = totalPageCount;
		}
		if (pageNo - totalPageCount > 2) {
			pageNo = totalPageCount + 1;
		}
		int firstResult = (pageNo - 1) * rowsPerPage;
		// With count 0 the page becomes 0 above, so the offset would be -20; it is clamped to 0
		// while the Pagination still reports page 0.
		if (firstResult < 0) {
			firstResult = 0;
		}
		List result = entityManager.createQuery(jpql)
				.setFirstResult(firstResult).setMaxResults(rowsPerPage)
				.getResultList();

		return new Pagination(count, pageNo, rowsPerPage, result);
	}

	public Long getCount(String jpql) throws Exception {
		// The JPQL must yield one row holding a count, which is cast to Long.
		return (Long) entityManager.createQuery(jpql).getResultList().get(0);
	}

	@Transactional
	public void updateJpql(String jpql, List paramList) throws Exception {
		Query query = entityManager.createQuery(jpql);
		for (int i = 0; i < paramList.size(); i++) {
			query.setParameter(i + 1, paramList.get(i));
		}
		query.executeUpdate();
	}

	public Long getCount(QueryParams<T> query) throws Exception {
		// Saves the current selection so the same QueryParams can be restored for the page query
		// after its select is swapped for count(from).
		Selection selection = query.getCriteriaQuery().getSelection();
		((CriteriaQuery) query.getCriteriaQuery()).select(
				query.getCriteriaBuilder().count(query.getFrom()));
		CriteriaQuery countQuery = query.newCriteriaQuery();
		// A count takes no order by (the database refuses one); newCriteriaQuery sets it again.
		countQuery.orderBy(new ArrayList<Order>());
		Long count = (Long) entityManager.createQuery(countQuery).getResultList().get(0);
		// Restoring the selection lets query(QueryParams, Pagination) build its row query from the
		// same QueryParams right after counting.
		query.getCriteriaQuery().select(selection);
		return count;
	}

	@SuppressWarnings("unchecked")
	public Pagination query(QueryParams<T> query, Pagination pagination)
			throws Exception {
		int pageNo = 1;
		int rowsPerPage = 20;
		if (pagination.getPage() > 0) {
			pageNo = pagination.getPage();
		}
		if (pagination.getRows() > 0) {
			rowsPerPage = pagination.getRows();
		}
		// Same page correction and offset clamping as the JPQL version, with the count taken from
		// the criteria.
		int count = getCount(query).intValue();
		int totalPageCount = count / rowsPerPage;
		if ((pageNo > totalPageCount) && (count % rowsPerPage == 0)) {
			pageNo = totalPageCount;
		}
		if (pageNo - totalPageCount > 2) {
			pageNo = totalPageCount + 1;
		}
		int firstResult = (pageNo - 1) * rowsPerPage;
		if (firstResult < 0) {
			firstResult = 0;
		}
		List result = entityManager.createQuery(query.newCriteriaQuery())
				.setFirstResult(firstResult).setMaxResults(rowsPerPage)
				.getResultList();

		return new Pagination(count, pageNo, rowsPerPage, result);
	}

	@SuppressWarnings("unchecked")
	public List<T> query(QueryParams<T> query, int firstResult, int maxResults)
			throws Exception {
		return entityManager.createQuery(query.newCriteriaQuery())
				.setFirstResult(firstResult).setMaxResults(maxResults)
				.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<T> query(QueryParams<T> query) throws Exception {
		List<Tuple> queryResult = new ArrayList();
		List<T> result = new ArrayList();

		// Without selections full entities are returned; otherwise a tuple query runs and each
		// comma-separated alias is copied into a fresh instance of query.getT()'s class, so
		// "id,name" fills only id and name. Aliases must match property names, and the class needs
		// a no-argument constructor.
		if (null == query.getSelections()) {
			result = entityManager.createQuery(query.newCriteriaQuery())
					.getResultList();
		} else {
			queryResult = (List<Tuple>) entityManager.createQuery(
					query.newTupleCriteriaQuery()).getResultList();

			for (Tuple tuple : queryResult) {
				T t = (T) query.getT().getClass().newInstance();
				String[] aliases = query.getSelections().split(",");
				for (String alias : aliases) {
					org.apache.commons.beanutils.BeanUtils.copyProperty(t,
							alias, tuple.get(alias));
				}
				result.add(t);
			}
		}

		return result;
	}

	public static String getIdName(Class clazz, EntityManager entityManager)
			throws Exception {
		// Finds the single id attribute by the entity's id Java type and returns its name.
		EntityType entityType = entityManager.getMetamodel().entity(clazz);

		SingularAttribute idType = entityType.getId(entityType.getIdType()
				.getJavaType());

		return idType.getName();
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> queryMapByJpql(String jpql)
			throws Exception {
		// The result is cast unchecked; its elements are maps only if the JPQL itself yields maps.
		return entityManager.createQuery(jpql).getResultList();
	}

	@Override
	public List<T> findAll() {
		return super.findAll();
	}

	@Override
	public List<T> findAll(Sort sort) {
		return super.findAll(sort);
	}

	@Override
	public List<T> findAll(Iterable<ID> ids) {
		return super.findAll(ids);
	}

	@Override
	public <S extends T> List<S> save(Iterable<S> entities) {
		return super.save(entities);
	}

	@Override
	public void flush() {
		// Flushes the shared EntityManager directly.
		entityManager.flush();
	}

	@Override
	public <S extends T> S saveAndFlush(S entity) {
		return super.saveAndFlush(entity);
	}

	@Override
	public void deleteInBatch(Iterable<T> entities) {
		super.deleteInBatch(entities);
	}

	@Override
	public void deleteAllInBatch() {
		super.deleteAllInBatch();
	}

	@Override
	public T getOne(ID id) {
		return super.getOne(id);
	}

	@Override
	public Page<T> findAll(Pageable pageable) {
		return super.findAll(pageable);
	}

	@Override
	public long count() {
		return super.count();
	}

	@Override
	public void delete(ID id) {
		// Flushing right away sends the DELETE before this method returns.
		super.delete(id);
		this.flush();
	}

	@Override
	public void delete(Iterable<? extends T> entities) {
		super.delete(entities);
		this.flush();
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		this.flush();
	}

	@Override
	public boolean exists(ID id) {
		return super.exists(id);
	}

	@Override
	public T findOne(ID id) {
		return super.findOne(id);
	}

	@Override
	public <S extends T> S save(S entity) {
		return super.save(entity);
	}

	// Inserts an entity whose fields take the values of the equality conditions of the criteria JPQL
	public void insert(QueryParams<T> fields, boolean... flush)
			throws Exception {
		try {
			// Reads the text between " from " and " order by "; both must be present or substring
			// throws.
			String fieldstr = fields.convertCriteriaToJpql();
			String conditionstr = fieldstr.substring(fieldstr.indexOf(" from "), fieldstr.indexOf(" order by "))
					.replace(" from ", "");
			String inserts = "";
			String values = "";
			// Several conditions appear as groups joined by ") and (": "( generatedAlias0.a=1 )
			// and ( generatedAlias0.b='x' )" yields names "a,b" and values "1,'x'". A single
			// condition has no parentheses and takes the else branch.
			if (conditionstr.indexOf("( generatedAlias0") > 0) {
				conditionstr = conditionstr.substring(conditionstr
						.indexOf("( generatedAlias0"));
				for (String s : conditionstr.split("\\) and \\(")) {
					s = s.replace("( ", "").replace(" )", "");
					String[] sarry = s.split("=", 2);
					inserts += "," + sarry[0].replace("generatedAlias0.", "");
					values += "," + sarry[1].trim();
				}
				inserts = inserts.substring(1);
				values = values.substring(1);
			} else {
				// Splits at the first "=" only, so a value containing "=" stays whole:
				// "generatedAlias0.name='a=b'" gives name and 'a=b'.
				String[] sarry = conditionstr.substring(
						conditionstr.indexOf("generatedAlias0.")).replace("generatedAlias0.", "")
						.split("=", 2);
				inserts = sarry[0];
				values = sarry[1].trim();
			}
			// JPQL has no insert ... values, so the values are set on a new entity that is persisted
			Object entity = fields.getT().getClass().newInstance();
			String[] names = inserts.split(",");
			// Splits only on commas followed by an even number of quotes, so a quoted 'a,b' stays
			// one literal.
			String[] literals = values.split(",(?=(?:[^']*'[^']*')*[^']*$)");
			for (int i = 0; i < names.length; i++) {
				// Strips surrounding quotes and turns doubled quotes back into one: 'O''Neil'
				// becomes O'Neil; BeanUtils converts the string to the property's type.
				BeanUtils.copyProperty(entity, names[i].trim(), literals[i].trim()
						.replaceAll("^'(.*)'$", "$1").replace("''", "'"));
			}
			// Flags are passed on; the catch below also translates constraint errors raised by
			// that flush.
			insert(entity, flush);
		} catch (Exception e) {

			if (e.getCause() instanceof ConstraintViolationException) {
				throw new org.springframework.dao.DuplicateKeyException(
						e.getMessage());
			}
			throw e;
		}
	}

	public void update(QueryParams<T> conditions, QueryParams<T> fields,
			boolean... flush) throws Exception {
		String fieldstr = fields.convertCriteriaToJpql();
		// Keeps the text after "from" up to " order by"; prefixing "update" and turning " where "
		// into " set " gives "update <entity> as ... set <conditions>".
		fieldstr = fieldstr.substring(fieldstr.indexOf("from") + 4,
				fieldstr.indexOf(" order by"));

		fieldstr = "update" + fieldstr;
		// The "." in the regex matches any character, so the alias digit is removed:
		// generatedAlias0.name becomes generatedAlias.name and "as generatedAlias0" becomes "as
		// generatedAlias", letting the set and where parts, taken from two QueryParams, share one
		// alias.
		fieldstr = fieldstr.replace(" where ", " set ").replaceAll(
				"generatedAlias.", "generatedAlias");

		String conditionstr = conditions.convertCriteriaToJpql();
		conditionstr = conditionstr.substring(conditionstr.indexOf(" where "),
				conditionstr.indexOf(" order by"))
				.replaceAll("generatedAlias.", "generatedAlias");

		entityManager.createQuery(fieldstr + conditionstr).executeUpdate();
	}

	public void delete(QueryParams<T> conditions) throws Exception {
		String result = conditions.convertCriteriaToJpql();
		result = result.substring(result.indexOf("from") + 4,
				result.indexOf(" order by"));
		result = "delete" + result;
		// "generatedAlias.." removes the alias, its digit and the next character: "delete Foo as
		// generatedAlias0 where ( generatedAlias0.a=1 )" becomes "delete Foo as where ( a=1 )",
		// and removing " as" leaves "delete Foo where ( a=1 )".
		result = result.replaceAll("generatedAlias..", "").replaceAll(" as", "");
		entityManager.createQuery(result).executeUpdate();
	}

	@Override
	public void QueryParamsTest(QueryParams<T> params) throws Exception {
		// Prints the generated JPQL, the text that the string-cutting methods above parse.
		final String result = params.convertCriteriaToJpql();
		System.out.println(result);
	}

}
