/*
 * Exercises the schema endpoints through MockMvc: saving query plans, listing plans and their
 * conditions, paging a model's fields, and running lists of conditions against the dictionary
 * table. savePlan posts one condition per call, so a plan with two fields comes from two calls
 * that share a plan name. result builds the indexed wheres[i][...] parameters from flat groups of
 * four strings. All tests run in the Spring context from ContextTestSupport and use the mvc field
 * inherited from it.
 */
package com.cydetro.core.platform.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;
import com.cydetro.core.util.ReflectUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class SchemaControllerTest extends ContextTestSupport {

	/**
	 * Fully qualified model class name, sent as the modelClass or models parameter.
	 */
	private static final String DICT = Dictionary.class.getName();

	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private ReflectUtils reflectUtils;

	/**
	 * Each call adds one "=" condition on the given field to the named plan under the module,
	 * always on widget "grid", and fails the test unless the JSON success flag is true.
	 */
	private void savePlan(String module, String name, String field, String value) throws Exception {
		mvc.perform(post("/common/schema/save").param("moduleCode", module).param("planName", name)
				.param("modelClass", DICT).param("widgetId", "grid").param("fieldName", field)
				.param("compareFlag", "=").param("fieldValue", value)).andExpect(jsonPath("$.success").value(true));
	}

	@Test
	public void savesListsAndDetailsPlans() throws Exception {
		savePlan("plans", "alpha", "catalogcode", "A");
		savePlan("plans", "alpha", "dictcode", "1");
		savePlan("plans", "beta", "catalogcode", "B");
		// Alpha was saved first and got two conditions, yet the list holds it once and after beta,
		// so the main query returns one row per plan with the newest first.
		mvc.perform(post("/common/schema/main/query/plans").param("modelClass", DICT).param("widgetId", "grid"))
				.andExpect(jsonPath("$.rows[*].planName", contains("beta", "alpha")))
				.andExpect(jsonPath("$.rows[*].widgetId", contains("grid", "grid")));
		// The detail query returns one row per condition of the plan. userId is not sent in any
		// request, so "Archimedes" comes from the signed-in user of the test context.
		mvc.perform(post("/common/schema/detail/query/plans").param("planName", "alpha").param("modelClass", DICT)
				.param("widgetId", "grid")).andExpect(jsonPath("$.rows[*].fieldName", containsInAnyOrder("catalogcode", "dictcode")))
				.andExpect(jsonPath("$.rows[0].userId").value("Archimedes"));
	}

	@Test
	public void pagesTheFieldsOfAModel() throws Exception {
		// Page 2 with 2 rows per page skips the first two of the 5 fields and returns the third
		// and fourth, dictcode and dictname, with their Chinese labels as text.
		mvc.perform(post("/common/schema/fields/query").param("modelClass", DICT).param("page", "2").param("rows", "2"))
				.andExpect(jsonPath("$.total").value(5))
				.andExpect(jsonPath("$.rows[*].id", contains("dictcode", "dictname")))
				.andExpect(jsonPath("$.rows[*].text", contains("字典编码", "字典名称")));
		// listFiledsDetail returns a map whose "fields" entry is the field list. Its first entry
		// is catalogname, and the map of its last entry has no "sn" key.
		List<Map<String, Object>> fields = (List<Map<String, Object>>) reflectUtils.listFiledsDetail(DICT).get("fields");
		assertEquals("catalogname", fields.get(0).get("fieldName"));
		assertEquals(false, fields.get(fields.size() - 1).containsKey("sn"));
	}

	/**
	 * The strings are read in groups of four: fieldName, compareFlag, fieldValue and linkConditon.
	 * Integer division drops any leftover strings, so 8 strings give wheres[0] and wheres[1], and
	 * 0 strings send only selects and models.
	 */
	private MockHttpServletRequestBuilder result(String... wheres) {
		MockHttpServletRequestBuilder request = post("/common/schema/query/result")
				.param("selects", "select DICTCODE from P_DICTIONARY_T").param("models", DICT);
		for (int i = 0; i < wheres.length / 4; i++) {
			request.param("wheres[" + i + "][fieldName]", wheres[4 * i]).param("wheres[" + i + "][compareFlag]", wheres[4 * i + 1])
					.param("wheres[" + i + "][fieldValue]", wheres[4 * i + 2]).param("wheres[" + i + "][linkConditon]", wheres[4 * i + 3]);
		}
		return request;
	}

	@Test
	public void runsThePlanConditions() throws Exception {
		// Three rows in catalog PLAN with codes c1 to c3, sn 1 to 3, and values with an apostrophe
		// such as "value2's".
		for (int i = 1; i <= 3; i++) {
			Dictionary d = new Dictionary();
			d.setCatalogcode("PLAN");
			d.setDictcode("c" + i);
			d.setDictvalue("value" + i + "'s");
			d.setSn(i);
			dictionaryService.insert(d);
		}
		// The last condition gets an empty link, since nothing follows it.
		mvc.perform(result("catalogcode", "=", "PLAN", "and", "dictcode", "=", "c2", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", contains("c2")));
		mvc.perform(result("dictcode", "=", "c1", "or", "dictcode", "=", "c3", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", containsInAnyOrder("c1", "c3")));
		// "lue3" sits inside "value3's", so like matches a substring that is not at the start.
		mvc.perform(result("catalogcode", "=", "PLAN", "and", "dictvalue", "like", "lue3", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", contains("c3")));
		// The apostrophe in the compared value still finds c2 by equality.
		mvc.perform(result("catalogcode", "=", "PLAN", "and", "dictvalue", "=", "value2's", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", contains("c2")));
		// in takes its values as one comma-separated string.
		mvc.perform(result("dictcode", "in", "c1,c2", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", containsInAnyOrder("c1", "c2")));
		// in also works on the numeric sn column.
		mvc.perform(result("catalogcode", "=", "PLAN", "and", "sn", "in", "2,3", ""))
				.andExpect(jsonPath("$.rows[*].DICTCODE", containsInAnyOrder("c2", "c3")));
		// With no conditions the whole table comes back. hasItems is used because rows from other
		// tests may be present too.
		mvc.perform(result()).andExpect(jsonPath("$.rows[*].DICTCODE", hasItems("c1", "c2", "c3")));
	}
}
