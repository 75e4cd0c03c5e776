/*
 * Registers a GQL file type for files ending in .gql. It is bound to GqlLanguage.GQL and has no
 * icon.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GqlFileType extends LanguageFileType {
  /**
   * Shared instance; the public constructor still allows more, each bound to the same language.
   */
  public static final GqlFileType INSTANCE = new GqlFileType();

  public GqlFileType() {
    super(GqlLanguage.GQL);
  }

  /**
   * Name and description are the same plain "GQL".
   */
  @Override
  @NotNull
  public String getName() {
    return "GQL";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "GQL";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "gql";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
