/*
 * Checks that CommaAnalyzer splits text on commas only: an empty piece between two commas gives no
 * token, and spaces stay inside a token.
 */
package com.cydetro.core.lucence;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.junit.Test;

public class CommaAnalyzerTest {

	@Test
	public void splitsOnCommasOnly() throws Exception {
		List<String> tokens = new ArrayList<String>();
		try (CommaAnalyzer analyzer = new CommaAnalyzer(); TokenStream stream = analyzer.tokenStream("tags", "a,b,,c d")) {
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			// A TokenStream must be reset before the first incrementToken.
			stream.reset();
			while (stream.incrementToken()) {
				tokens.add(term.toString());
			}
			// end is called after the last token, before the stream is closed.
			stream.end();
		}
		// "a,b,,c d" gives three tokens: the empty piece between the commas is dropped, and "c d"
		// keeps its space.
		assertEquals(Arrays.asList("a", "b", "c d"), tokens);
	}
}
