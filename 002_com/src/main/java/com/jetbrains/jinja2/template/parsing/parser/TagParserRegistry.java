/*
 * Maps tag names to the parsers that take over those tags. Each with() returns the registry so
 * calls can be chained, and registering a name again replaces its earlier parser.
 */
package com.jetbrains.jinja2.template.parsing.parser;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @param <T> Django template parser type.
 */
public class TagParserRegistry<T extends DjangoTemplateParsing> {
  private final Map<String, Jinja2TagParser<T>> myParserRegistry = Maps.newHashMap();

  public Jinja2TagParser<T> find(final String tagName) {
    return myParserRegistry.get(tagName);
  }

  public TagParserRegistry<T> with(final String tagName, final Jinja2TagParser<T> parser) {
    myParserRegistry.put(tagName, parser);
    return this;
  }

  public TagParserRegistry<T> with(final String[] tagNames, final Jinja2TagParser<T> parser) {
    for (String tagName : tagNames)
      myParserRegistry.put(tagName, parser);
    return this;
  }
}
