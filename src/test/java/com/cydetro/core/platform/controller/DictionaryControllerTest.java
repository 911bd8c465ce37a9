/*
 * Integration tests of the dictionary endpoints through MockMvc. They cover saving and updating,
 * refusing a value that already exists in a catalog, and reading one entry or a blank default for
 * an unknown id. They also cover filtered and paged listing, deleting a comma-separated list of
 * ids, and the convert call fed by the startup warm-up in PlatformTasks. Entries are created by
 * posting forms, and their ids are found again by scanning findAll.
 */
package com.cydetro.core.platform.controller;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;
import com.cydetro.core.quartz.PlatformTasks;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

public class DictionaryControllerTest extends ContextTestSupport {

	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private PlatformTasks platformTasks;

	/**
	 * No id is posted, so each call creates a new entry.
	 */
	private ResultActions save(String catalog, String code, String value) throws Exception {
		return mvc.perform(post("/dict").param("catalogcode", catalog).param("catalogname", "目录" + catalog)
				.param("dictcode", code).param("dictname", "名称" + code).param("dictvalue", value));
	}

	/**
	 * Scans every stored entry for the first one with this catalog and code, and returns -1 when
	 * there is none.
	 */
	private long idOf(String catalog, String code) {
		for (Dictionary d : dictionaryService.findAll()) {
			if (catalog.equals(d.getCatalogcode()) && code.equals(d.getDictcode())) {
				return d.getId();
			}
		}
		return -1;
	}

	@Test
	public void savesUpdatesAndRefusesADuplicateValue() throws Exception {
		save("COLOR", "1", "红").andExpect(jsonPath("$.success").value(true));
		long id = idOf("COLOR", "1");
		// Posting the found id updates that entry's value to 赤 instead of creating a new one.
		mvc.perform(post("/dict").param("id", String.valueOf(id)).param("catalogcode", "COLOR").param("dictcode", "1")
				.param("dictvalue", "赤")).andExpect(jsonPath("$.success").value(true));
		// Another code in the same catalog with the value 赤 already taken must be refused with
		// success false.
		save("COLOR", "2", "赤").andExpect(jsonPath("$.success").value(false));

		mvc.perform(get("/dict/" + id)).andExpect(jsonPath("$.dictvalue").value("赤"));
		// An unknown id returns a blank Dictionary: id -1 and catalogcode "" are the defaults.
		mvc.perform(get("/dict/987654")).andExpect(jsonPath("$.id").value(-1)).andExpect(jsonPath("$.catalogcode").value(""));
	}

	@Test
	public void listsFilteredAndPaged() throws Exception {
		save("SIZE", "1", "小号");
		save("SIZE", "2", "中号");
		save("SIZE", "3", "大号");
		save("SIZEX", "1", "特号");

		// The SIZE filter also matches SIZEX, giving total 4. Page 1 with 2 rows per page returns
		// 2 of them.
		mvc.perform(get("/dict/list").param("page", "1").param("rows", "2").param("catalogcode", "SIZE"))
				.andExpect(jsonPath("$.total").value(4)).andExpect(jsonPath("$.rows.length()").value(2));
		// 4 matches with 3 per page leave one row on page 2, and that row must be 小号.
		mvc.perform(get("/dict/list").param("page", "2").param("rows", "3").param("catalogcode", "SIZE"))
				.andExpect(jsonPath("$.rows[*].dictvalue", contains("小号")));
		// Filtering by catalogname picks out the single SIZEX entry.
		mvc.perform(get("/dict/list").param("catalogname", "目录SIZEX"))
				.andExpect(jsonPath("$.rows[*].dictvalue", contains("特号")));
		// The value "中" is a partial match that finds 中号 only.
		mvc.perform(get("/dict/list").param("catalogcode", "SIZE").param("dictvalue", "中"))
				.andExpect(jsonPath("$.rows[*].dictvalue", contains("中号")));
	}

	@Test
	public void deletesTheGivenIds() throws Exception {
		save("TEMP", "1", "一");
		save("TEMP", "2", "二");
		// Ids go in the path, comma-separated and ending with "/".
		mvc.perform(delete("/dict/" + idOf("TEMP", "1") + "," + idOf("TEMP", "2") + "/"))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/dict/list").param("catalogcode", "TEMP")).andExpect(jsonPath("$.total").value(0));
		// Deleting an id that does not exist reports success false.
		mvc.perform(delete("/dict/987654/")).andExpect(jsonPath("$.success").value(false));
	}

	@Test
	public void warmUpFeedsConvert() throws Exception {
		save("LEVEL", "2", "高");
		save("LEVEL", "1", "低");
		// Warms up by running the startup task directly. Convert must then return LEVEL's values
		// in save order, code 2 before code 1, not in code order.
		platformTasks.onStart();
		mvc.perform(post("/dict/convert/").param("catalogcode", "LEVEL"))
				.andExpect(jsonPath("$.rows[*].dictvalue", contains("高", "低")));
	}
}
