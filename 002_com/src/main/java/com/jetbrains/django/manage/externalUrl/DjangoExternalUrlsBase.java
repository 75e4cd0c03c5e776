/*
 * Base for the XML-mapped URL entries: each holds a name and an href read from XML attributes, and
 * asMap indexes such entries by name for the command and root classes.
 */
package com.jetbrains.django.manage.externalUrl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DjangoExternalUrlsBase {
  @XStreamAsAttribute
  @XStreamAlias("name")
  private String myName = "";

  @XStreamAsAttribute
  @XStreamAlias("href")
  private String myHref = "";

  @NotNull
  public final String getName() {
    return myName;
  }

  @NotNull
  public final String getHref() {
    return myHref;
  }

  /**
   * An entry whose name repeats an earlier one replaces it in the map, and an empty argument list
   * gives an empty map.
   */
  @NotNull
  static <T extends DjangoExternalUrlsBase> Map<String, T> asMap(@NotNull T ... args) {
    Map<String, T> result = new HashMap<String, T>(args.length);
    for (T arg : args) {
      result.put(arg.getName(), arg);
    }
    return result;
  }
}
