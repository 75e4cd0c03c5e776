// Stand-in for the host Python plug-in's PyBundle: the parser messages this plug-in asks it for.
package com.jetbrains.python;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Only eight messages; any other key is formatted and returned as itself.
 */
public final class PyBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "PARSE.expected.colon", "':' expected",
    "PARSE.expected.@.or.def", "'@' or 'def' expected",
    "run.configuration.remote.debug.name", "Python Debug Server",
    "settings.default.remote.interpreter", "Remote interpreter",
    "INSP.NAME.incorrect.call.arguments", "Incorrect call arguments",
    "INSP.unexpected.arg", "Unexpected argument",
    "INSP.parameter.$0.unfilled", "Parameter ''{0}'' unfilled",
    "flask.name", "Flask");

  private PyBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}
