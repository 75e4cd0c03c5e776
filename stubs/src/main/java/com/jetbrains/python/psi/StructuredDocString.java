// Stand-in for the host Python plug-in's StructuredDocString: the types a docstring declares, read from its
// reStructuredText (":type x: T", ":rtype: T") or Epytext ("@type x: T", "@rtype: T") fields.
package com.jetbrains.python.psi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface StructuredDocString {
  /** The declared type of a parameter; of null, the type of the documented attribute (":type: T"). */
  String getParamType(String paramName);

  String getReturnType();

  static StructuredDocString parse(String text) {
    Map<String, String> types = new HashMap<>();
    String[] returnType = new String[1];
    Matcher m = Pattern.compile("(?m)^\\s*[:@](type|rtype)(?:\\s+(\\w+))?\\s*:\\s*(.+?)\\s*$").matcher(text);
    while (m.find()) {
      if (m.group(1).equals("rtype")) returnType[0] = m.group(3);
      else types.put(m.group(2) == null ? "" : m.group(2), m.group(3));
    }
    return new StructuredDocString() {
      @Override public String getParamType(String paramName) { return types.get(paramName == null ? "" : paramName); }

      @Override public String getReturnType() { return returnType[0]; }
    };
  }
}
