/*
 * Checks that convertCriteriaToJpql writes each bound value straight into the text. Strings are
 * quoted with apostrophes doubled, list values go in parentheses, numbers appear bare and dates
 * appear as timestamp text. Each condition is wrapped in parentheses and joined with "and", and
 * the default order "sn asc, id desc" is appended. The resulting text is then run through
 * queryByJpql.
 */
package com.cydetro.core.service;

import static org.junit.Assert.assertEquals;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.model.QueryParams;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseCriteriaQueryTest extends ContextTestSupport {

	@Autowired
	private DictionaryService dictionaryService;

	@Test
	public void writesEachBoundValueInAsALiteralAndTheTextRuns() throws Exception {
		Dictionary row = new Dictionary();
		row.setCatalogcode("JPQL");
		row.setDictvalue("O'Brien");
		row.setSn(3);
		dictionaryService.insert(row);

		QueryParams<Dictionary> params = new QueryParams<Dictionary>(new Dictionary());
		params.eq("dictvalue", false, "O'Brien");
		params.in("catalogcode", Arrays.asList("JPQL", "NONE"));
		params.ge("sn", 3);
		params.between("udate", new Date(0), new Date(0));
		String jpql = params.convertCriteriaToJpql();
		System.out.println(jpql);

		assertEquals("select generatedAlias0 from Dictionary as generatedAlias0"
				+ " where ( generatedAlias0.dictvalue='O''Brien' ) and ( generatedAlias0.catalogcode in ('JPQL', 'NONE') )"
				+ " and ( generatedAlias0.sn>=3 ) and ( generatedAlias0.udate between '1970-01-01 00:00:00.0' and '1970-01-01 00:00:00.0' )"
				+ " order by generatedAlias0.sn asc, generatedAlias0.id desc", jpql);
		// The inserted row's udate does not fall on the epoch instant, so the full query finds
		// nothing.
		assertEquals(0, dictionaryService.queryByJpql(jpql).size());
		// Cutting the text before the udate condition also drops the order by, and the remaining
		// query finds the one inserted row.
		assertEquals(1, dictionaryService.queryByJpql(jpql.substring(0, jpql.indexOf(" and ( generatedAlias0.udate"))).size());
	}
}
