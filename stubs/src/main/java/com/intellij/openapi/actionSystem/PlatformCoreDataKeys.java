// Stand-in for the IDE host's PlatformCoreDataKeys: the background data provider key.
package com.intellij.openapi.actionSystem;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
  public static final DataKey<DataProvider> BGT_DATA_PROVIDER = DataKey.create("bgtDataProvider");

  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
}
