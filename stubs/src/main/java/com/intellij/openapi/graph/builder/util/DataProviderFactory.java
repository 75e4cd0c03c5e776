// Stand-in for the graph library's DataProviderFactory: a provider of one value.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.base.DataProvider;

public final class DataProviderFactory {
  public static DataProvider create(Object value) {
    return dataHolder -> value;
  }
}
