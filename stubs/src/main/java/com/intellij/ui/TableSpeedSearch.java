// Stand-in for the IDE host's TableSpeedSearch: nothing to install in the stand-in.
package com.intellij.ui;

import javax.swing.JTable;
import java.util.function.Function;

public final class TableSpeedSearch {
  public static TableSpeedSearch installOn(JTable table, Function<Object, String> toString) {
    return new TableSpeedSearch();
  }
}
