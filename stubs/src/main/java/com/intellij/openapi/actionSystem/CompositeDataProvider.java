// Stand-in for the IDE host's CompositeDataProvider: the first provider's data, else the second's.
package com.intellij.openapi.actionSystem;

public final class CompositeDataProvider {
  private CompositeDataProvider() {
  }

  public static DataProvider compose(DataProvider first, DataProvider second) {
    return dataId -> {
      Object data = first.getData(dataId);
      return data != null ? data : second.getData(dataId);
    };
  }
}
