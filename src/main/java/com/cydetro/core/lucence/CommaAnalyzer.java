/*
 * Lucene analyzer that tokenizes every field by splitting its text at commas.
 */
package com.cydetro.core.lucence;

import org.apache.lucene.analysis.Analyzer;

public final class CommaAnalyzer extends Analyzer {

  @Override
  protected TokenStreamComponents createComponents(String fieldName) {
      return new TokenStreamComponents(new CommaTokenizer());
  }
}
