// Stand-in for the IDE host's CommonDataKeys: only the keys this plug-in asks for.
package com.intellij.openapi.actionSystem;

import com.intellij.pom.Navigatable;

public class CommonDataKeys {
  public static final DataKey<Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("NavigatableArray");
}
