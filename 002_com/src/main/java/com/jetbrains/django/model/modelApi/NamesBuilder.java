package com.jetbrains.django.model.modelApi;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The names a URL can be reversed by when it stands under namespaced include()s: one namespace from each level, outer
 * first, joined with ":" before the URL's own name ("app:inner:name"). Each level lists the namespaces that level can
 * be reached by (application and instance namespace).
 */
final class NamesBuilder {
  private NamesBuilder() {
  }

  static Set<String> buildNames(String name, List<List<String>> parentNamespaces) {
    Set<String> prefixes = new LinkedHashSet<>();
    // The empty prefix stands for no namespace yet. With no levels, the result is just the name.
    prefixes.add("");
    for (List<String> level : parentNamespaces) {
      Set<String> next = new LinkedHashSet<>();
      for (String prefix : prefixes) {
        for (String namespace : level) {
          // Null namespaces are skipped. Example: "detail" with levels [["app"], ["inner",
          // "alias"]] gives "app:inner:detail" and "app:alias:detail".
          if (namespace != null) next.add(prefix + namespace + ":");
        }
      }
      // A level with no usable namespace leaves the prefixes unchanged instead of emptying them.
      if (!next.isEmpty()) prefixes = next;
    }
    Set<String> result = new LinkedHashSet<>();
    for (String prefix : prefixes) result.add(prefix + name);
    return result;
  }
}
