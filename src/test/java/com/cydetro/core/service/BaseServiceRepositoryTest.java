/*
 * Exercises every BaseService operation and QueryParams condition on DictionaryService, plus one
 * linked query through ResourceService. Each test seeds its own catalog code, and the params
 * helper restricts queries to that code, so rows left by other tests do not change the results.
 * Expected orders rely on the default sort by sn ascending, and after that on the newest id.
 */
package com.cydetro.core.service;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.model.Pagination;
import com.cydetro.core.model.QueryParams;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;
import com.cydetro.core.privilege.model.Resource;
import com.cydetro.core.privilege.model.ResourceRole;
import com.cydetro.core.privilege.service.ResourceRoleService;
import com.cydetro.core.privilege.service.ResourceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;

/**
 * Every BaseService operation and QueryParams condition through DictionaryService on H2.
 */
public class BaseServiceRepositoryTest extends ContextTestSupport {

	@Autowired
	private DictionaryService service;

	@Autowired
	private ResourceService resourceService;

	@Autowired
	private ResourceRoleService resourceRoleService;

	/**
	 * dictname is set to the same text as dictvalue, so name and value conditions can be checked
	 * against known data.
	 */
	private static Dictionary dict(String catalog, String code, String value, int sn) {
		Dictionary d = new Dictionary();
		d.setCatalogcode(catalog);
		d.setDictcode(code);
		d.setDictvalue(value);
		d.setDictname(value);
		d.setSn(sn);
		return d;
	}

	/** Four rows of one catalog: codes a..d, values v1..v4, sn 1..4, dictname null on d. */
	private String seed(String catalog) throws Exception {
		// Rows go in through both the List and the Object[] forms of insert, so both overloads run
		// on every seed.
		Dictionary d = dict(catalog, "d", "v4", 4);
		d.setDictname(null);
		service.insert(Arrays.asList(dict(catalog, "a", "v1", 1), dict(catalog, "b", "v2", 2)));
		service.insert(new Object[] { dict(catalog, "c", "v3", 3), d });
		return catalog;
	}

	/**
	 * Every query built from this helper starts with an equality on catalogcode.
	 */
	private QueryParams<Dictionary> params(String catalog) {
		QueryParams<Dictionary> params = new QueryParams<Dictionary>(new Dictionary());
		params.eq("catalogcode", false, catalog);
		return params;
	}

	private List<String> codes(List<Dictionary> rows) {
		List<String> codes = new ArrayList<String>();
		for (Dictionary d : rows) {
			codes.add(d.getDictcode());
		}
		return codes;
	}

	private List<String> codes(QueryParams<Dictionary> params) throws Exception {
		return codes(service.query(params));
	}

	/**
	 * Returns the first matching row, or null when nothing matches.
	 */
	private Dictionary one(String catalog, String code) throws Exception {
		QueryParams<Dictionary> params = params(catalog);
		params.eq("dictcode", false, code);
		List<Dictionary> rows = service.query(params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void insertsGetsUpdatesAndRefusesDuplicates() throws Exception {
		seed("CRUD");
		Dictionary a = one("CRUD", "a");
		assertEquals("v1", service.get(Dictionary.class, a.getId()).getDictvalue());
		try {
			// Code "x" is new but "v1" is already a's value in this catalog, and the insert is
			// refused with DuplicateKeyException.
			service.insert(dict("CRUD", "x", "v1", 9));
			fail("duplicate catalog code and value");
		} catch (DuplicateKeyException expected) {
		}
		a.setDictvalue("changed");
		service.update(a);
		assertEquals("changed", one("CRUD", "a").getDictvalue());

		Dictionary fresh = dict("CRUD", "e", "v5", 5);
		// insertOrUpdate on a new object inserts it and leaves udate null. On a loaded row it
		// updates it and sets udate, as the next lines check.
		service.insertOrUpdate(fresh);
		Dictionary e = one("CRUD", "e");
		assertNull(e.getUdate());
		e.setDictvalue("v6");
		service.insertOrUpdate(e);
		assertEquals("v6", one("CRUD", "e").getDictvalue());
		assertEquals(false, null == one("CRUD", "e").getUdate());
		assertThat(codes(service.findAll(Arrays.asList(a.getId(), e.getId()))), containsInAnyOrder("a", "e"));

		// insert(QueryParams) builds a row from the eq values. A value holding an apostrophe and a
		// comma is stored intact, and the number 7 lands in sn.
		QueryParams<Dictionary> fields = params("CRUD");
		fields.eq("dictcode", false, "f");
		fields.eq("dictvalue", false, "it's, v7");
		fields.eq("sn", false, 7);
		service.insert(fields);
		assertEquals("it's, v7", one("CRUD", "f").getDictvalue());
		assertEquals(7, one("CRUD", "f").getSn());
	}

	@Test
	public void deletesEveryWay() throws Exception {
		seed("DEL");
		// The Object cast selects the overload that takes an entity or a list of them. Both a
		// single row and a one-item list are deleted.
		service.delete((Object) one("DEL", "a"));
		service.delete((Object) Arrays.asList(one("DEL", "b")));
		assertThat(codes(params("DEL")), contains("c", "d"));

		seed("DEL2");
		// Rows are deleted by id strings, and then by raw where-clause text against the same
		// model.
		service.delete(Dictionary.class, new String[] { String.valueOf(one("DEL2", "a").getId()), String.valueOf(one("DEL2", "b").getId()) });
		assertThat(codes(params("DEL2")), contains("c", "d"));
		service.delete(Dictionary.class, "catalogcode = 'DEL2' and dictcode = 'c'");
		assertThat(codes(params("DEL2")), contains("d"));

		seed("DEL3");
		Dictionary ids = new Dictionary();
		// deleteByIds reads the comma-separated ids set on an example object.
		ids.setIds(one("DEL3", "a").getId() + "," + one("DEL3", "c").getId());
		service.deleteByIds(ids);
		assertThat(codes(params("DEL3")), contains("b", "d"));

		QueryParams<Dictionary> where = params("DEL3");
		where.eq("dictcode", false, "b");
		// delete(QueryParams) removes only the rows that match every condition, here catalog DEL3
		// and code b.
		service.delete(where);
		assertThat(codes(params("DEL3")), contains("d"));
	}

	@Test
	public void updatesRowsMatchingTheConditionsWithTheValues() throws Exception {
		seed("UPD");
		QueryParams<Dictionary> where = params("UPD");
		where.eq("dictcode", false, "b");
		QueryParams<Dictionary> set = new QueryParams<Dictionary>(new Dictionary());
		set.eq("dictname", false, "renamed");
		// The eq values of set become the assigned columns and where chooses the rows, so only b
		// is renamed while a keeps "v1".
		service.update(where, set);
		assertEquals("renamed", one("UPD", "b").getDictname());
		assertEquals("v1", one("UPD", "a").getDictname());
	}

	@Test
	public void countsPagesAndBoundsQueries() throws Exception {
		seed("PAGE");
		assertEquals(Long.valueOf(4), service.getCount(params("PAGE")));
		Pagination<Dictionary> page = new Pagination<Dictionary>();
		page.setPage(2);
		page.setRows(3);
		// Page 2 with 3 rows per page over 4 rows leaves only d, and the total still counts all 4.
		Pagination result = service.query(params("PAGE"), page);
		assertEquals(4, result.getTotal());
		assertThat(codes((List<Dictionary>) result.getResult()), contains("d"));
		// Bounds 1 and 2 skip one row and take two, giving b and c from a to d.
		assertThat(codes(service.query(params("PAGE"), 1, 2)), contains("b", "c"));
		assertThat(codes(service.query(params("PAGE"))), contains("a", "b", "c", "d"));
	}

	@Test
	public void runsJpqlAndSqlText() throws Exception {
		seed("TEXT");
		assertThat(codes(service.queryByJpql("from Dictionary where catalogcode = 'TEXT' order by sn")), contains("a", "b", "c", "d"));
		// The same skip-one, take-two bounds apply to JPQL text.
		assertThat(codes(service.queryByJpql("from Dictionary where catalogcode = 'TEXT' order by sn", 1, 2)), contains("b", "c"));
		Pagination<Dictionary> page = new Pagination<Dictionary>();
		page.setPage(2);
		page.setRows(3);
		Pagination result = service.queryByJpql("select d from Dictionary d where d.catalogcode = 'TEXT' order by d.sn", page);
		assertEquals(4, result.getTotal());
		assertThat(codes((List<Dictionary>) result.getResult()), contains("d"));
		List<Map<String, Object>> maps = service.queryMapByJpql("select new map(dictcode as code) from Dictionary where catalogcode = 'TEXT' and sn = 1");
		assertEquals("a", maps.get(0).get("code"));
		assertEquals(4, service.queryBySql("select * from P_DICTIONARY_T where CATALOGCODE = 'TEXT'").size());
		// With SQL text, bounds 0 and 2 take the first two rows.
		assertEquals(2, service.queryBySql("select * from P_DICTIONARY_T where CATALOGCODE = 'TEXT'", 0, 2).size());
		maps = service.queryMapBySql("select DICTCODE from P_DICTIONARY_T where CATALOGCODE = 'TEXT' order by DICTCODE");
		assertEquals(4, maps.size());
		assertEquals("a", maps.get(0).get("DICTCODE"));
		assertEquals(Long.valueOf(4), service.getCount("select count(*) from Dictionary where catalogcode = 'TEXT'"));

		// updateSql and updateJpql return the number of rows changed, here 1 each.
		assertEquals(Integer.valueOf(1), service.updateSql("update P_DICTIONARY_T set DICTNAME = 'sql' where CATALOGCODE = 'TEXT' and DICTCODE = 'a'"));
		assertEquals(Integer.valueOf(1), service.updateJpql("update Dictionary set dictname = 'jpql' where catalogcode = 'TEXT' and dictcode = 'b'"));
		// The list values bind to ?1 and ?2 in order.
		service.updateJpql("update Dictionary set dictname = ?1 where catalogcode = ?2 and dictcode = 'c'", Arrays.asList("bound", "TEXT"));
		assertEquals("sql", one("TEXT", "a").getDictname());
		assertEquals("jpql", one("TEXT", "b").getDictname());
		assertEquals("bound", one("TEXT", "c").getDictname());
	}

	@Test
	public void equalityTakesTheGivenValueOrTheExampleAndNullAsIsNull() throws Exception {
		seed("EQ");
		Dictionary example = new Dictionary();
		example.setCatalogcode("EQ");
		example.setDictcode("b");
		QueryParams<Dictionary> params = new QueryParams<Dictionary>(example);
		params.eq("catalogcode", false);
		params.eq("dictcode", false);
		assertThat(codes(params), contains("b"));

		params = params("EQ");
		// A null value turns eq into an is-null test, which matches only d, and turns notEq into
		// is-not-null.
		params.eq("dictname", false, (Object) null);
		assertThat(codes(params), contains("d"));
		params = params("EQ");
		params.notEq("dictname", false, (Object) null);
		assertThat(codes(params), contains("a", "b", "c"));
		params = params("EQ");
		params.notEq("dictcode", false, "a");
		// With the flag true, the null test does not narrow the result: b and c have names and
		// still come back, as does d with its null name.
		params.eq("dictname", true, (Object) null);
		assertThat(codes(params), contains("b", "c", "d"));
	}

	@Test
	public void likeOrInAndNullConditions() throws Exception {
		seed("LIKE");
		QueryParams<Dictionary> params = params("LIKE");
		// "v" appears in all four values.
		params.like("dictvalue", false, "v");
		assertEquals(4, codes(params).size());
		params = params("LIKE");
		params.llike("dictvalue", false, "2");
		assertThat(codes(params), contains("b"));
		params = params("LIKE");
		params.rlike("dictvalue", false, "v3");
		assertThat(codes(params), contains("c"));
		params = params("LIKE");
		// or matches v4 exactly in any of the listed columns. orLike finds "1" inside a's name
		// "v1", while no code contains "1".
		params.or(Arrays.asList("dictcode", "dictvalue"), "v4");
		assertThat(codes(params), contains("d"));
		params = params("LIKE");
		params.orLike(Arrays.asList("dictcode", "dictname"), "1");
		assertThat(codes(params), contains("a"));
		params = params("LIKE");
		params.in("dictcode", Arrays.asList("a", "c"));
		assertThat(codes(params), contains("a", "c"));
		params = params("LIKE");
		params.notIn("dictcode", Arrays.asList("a", "c"));
		assertThat(codes(params), contains("b", "d"));
		params = params("LIKE");
		params.isNull("dictname");
		assertThat(codes(params), contains("d"));
		params = params("LIKE");
		params.isNotNull("dictname");
		assertThat(codes(params), contains("a", "b", "c"));
		params = params("LIKE");
		// With a null value, like, llike and rlike each match only d, the row whose name is null.
		params.like("dictname", false, (String) null);
		params.llike("dictname", false, (String) null);
		params.rlike("dictname", false, (String) null);
		assertThat(codes(params), contains("d"));
	}

	@Test
	public void comparesNumbersStringsAndDates() throws Exception {
		seed("CMP");
		QueryParams<Dictionary> params = params("CMP");
		// between includes both ends, 2 and 3.
		params.between("sn", 2, 3);
		assertThat(codes(params), contains("b", "c"));
		params = params("CMP");
		params.gt("sn", 3);
		assertThat(codes(params), contains("d"));
		params = params("CMP");
		// Strings compare by text order: only "a" is below "b", and "v3" and "v4" are at or above
		// "v3".
		params.lt("dictcode", "b");
		assertThat(codes(params), contains("a"));
		params = params("CMP");
		params.ge("dictvalue", "v3");
		assertThat(codes(params), contains("c", "d"));
		Dictionary example = new Dictionary();
		example.setCatalogcode("CMP");
		example.setSn(2);
		params = new QueryParams<Dictionary>(example);
		params.eq("catalogcode", false);
		// le with no value takes sn 2 from the example, giving a and b.
		params.le("sn");
		assertThat(codes(params), contains("a", "b"));

		Dictionary b = one("CMP", "b");
		// Only b goes through insertOrUpdate on a loaded row, so it is the only row with a udate.
		// That makes it the only match for both the le check and the window of one second either
		// side.
		service.insertOrUpdate(b);
		Date stamp = one("CMP", "b").getUdate();
		params = params("CMP");
		params.le("udate", stamp);
		assertThat(codes(params), contains("b"));
		params = params("CMP");
		params.between("udate", new Date(stamp.getTime() - 1000), new Date(stamp.getTime() + 1000));
		assertThat(codes(params), contains("b"));
	}

	@Test
	public void ordersAndGroupedSelections() throws Exception {
		seed("ORD");
		// e shares sn 1 with a but has the newer id, so the default order puts it first.
		service.insert(dict("ORD", "e", "v5", 1));
		assertThat(codes(params("ORD")), contains("e", "a", "b", "c", "d"));
		QueryParams<Dictionary> params = params("ORD");
		// setOrder replaces the default order.
		params.setOrder("dictcode", "desc");
		assertThat(codes(params), contains("e", "d", "c", "b", "a"));
		params = params("ORD");
		// Orders added apply in turn: sn descending gives d, c, b, and the tie at sn 1 is broken
		// by code, giving a before e.
		params.addOrder("sn", "desc");
		params.addOrder("dictcode", "asc");
		assertThat(codes(params), contains("d", "c", "b", "a", "e"));

		// Five rows grouped by sn give 4 groups, because a and e share sn 1. Each group is
		// returned as a Dictionary carrying only sn.
		QueryParams<Dictionary> tuple = new QueryParams<Dictionary>(new Dictionary(), true);
		tuple.eq("catalogcode", false, "ORD");
		tuple.setSelections("sn");
		tuple.setGroupBy("sn");
		tuple.addOrder("sn", "asc");
		List<Dictionary> groups = service.query(tuple);
		assertEquals(4, groups.size());
		assertEquals(1, groups.get(0).getSn());
		assertEquals(4, groups.get(3).getSn());
		// Only has to finish without throwing.
		service.QueryParamsTest(params("ORD"));
	}

	@Test
	public void linkedQueryFiltersTheJoinedRowsBesideItsOwn() throws Exception {
		// Each entry is "resource code:role id", giving three resources with one role link each.
		for (String code : new String[] { "LINKa:7", "LINKb:8", "OTHER:7" }) {
			Resource resource = new Resource();
			resource.setResourcecode(code.split(":")[0]);
			resourceService.insert(resource);
			ResourceRole role = new ResourceRole();
			role.setResourceid(resource.getId());
			role.setRoleid(Long.parseLong(code.split(":")[1]));
			resourceRoleService.insert(role);
		}
		QueryParams<Resource> params = new QueryParams<Resource>(new Resource());
		params.like("resourcecode", false, "LINK");
		QueryParams<ResourceRole> link = new QueryParams<ResourceRole>(new ResourceRole());
		link.eq("roleid", false, 7L);
		// The linked condition on the resourceRoles association keeps only resources with role 7.
		// LINKb has role 8 and OTHER fails the like, so the single result is LINKa.
		params.addLinkQuery("resourceRoles", link);
		Pagination result = resourceService.query(params, new Pagination<Resource>());
		assertEquals(1, result.getTotal());
		assertEquals("LINKa", ((List<Resource>) result.getResult()).get(0).getResourcecode());
	}
}
