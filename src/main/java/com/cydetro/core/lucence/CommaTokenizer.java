package com.cydetro.core.lucence;

import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.AttributeFactory;

public final class CommaTokenizer extends CharTokenizer {

  /** Construct a new CommaTokenizer. */
  public CommaTokenizer() {
  }
  
  /**
   * Construct a new CommaTokenizer using a given {@link AttributeFactory}.
   * 
   * @param factory
   *          the attribute factory to use for this tokenizer
   */
  public CommaTokenizer(AttributeFactory factory) {
    super(factory);
  }

  /** Collects only characters which are not a comma. */
  @Override
  protected boolean isTokenChar(int c) {
    // Every character except a comma is kept, so spaces stay inside tokens. Runs of commas yield
    // no empty tokens.
    return ',' != c;
  }
}
