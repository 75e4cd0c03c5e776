package com.jetbrains.django.lang.template.parsing.parser;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @param <T> Django template parser type.
 */
public class TagParserRegistry<T extends DjangoTemplateParsing> {
  private final Map<String, DjangoTagParser<T>> myParserRegistry = Maps.newHashMap();

  public DjangoTagParser<T> find(final String tagName) {
    return myParserRegistry.get(tagName);
  }

  /**
   * Registering a name again replaces its earlier parser.
   */
  public TagParserRegistry<T> with(final String tagName, final DjangoTagParser<T> parser) {
    myParserRegistry.put(tagName, parser);
    return this;
  }

  public TagParserRegistry<T> with(final String[] tagNames, final DjangoTagParser<T> parser) {
    for (String tagName : tagNames)
      myParserRegistry.put(tagName, parser);
    return this;
  }
}
