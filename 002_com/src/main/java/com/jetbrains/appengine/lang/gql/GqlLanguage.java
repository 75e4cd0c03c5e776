/*
 * Defines the GQL language under the ID "GQL", shared through one static instance.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.lang.Language;

public class GqlLanguage extends Language {
  public static final GqlLanguage GQL = new GqlLanguage();

  public GqlLanguage() {
    super("GQL");
  }
}
