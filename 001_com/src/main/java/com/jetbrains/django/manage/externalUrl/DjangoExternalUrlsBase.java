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

  /**
   * @return name of django command. can't be null
   */
  @NotNull
  public final String getName() {
    return myName;
  }

  /**
   * @return href of django command. can't be null
   */
  @NotNull
  public final String getHref() {
    return myHref;
  }

  /**
   * Maps elements by their names
   *
   * @param args some elements
   * @return elements map name-&gt;element
   */
  @SafeVarargs
  @NotNull
  static <T extends DjangoExternalUrlsBase> Map<String, T> asMap(@NotNull final T... args) {

    // Sized by the argument count; duplicate names only make the map smaller than that.
    final Map<String, T> result = new HashMap<String, T>(args.length);
    for (final T tmpObj : args) {
      // If two elements share a name, the later one replaces the earlier, so the map holds one
      // entry per name.
      result.put(tmpObj.getName(), tmpObj);
    }
    return result;
  }
}
