/*
 * Supplies the Django live template resource path to the platform's default live template
 * extension and declares no hidden template files.
 */
package com.jetbrains.django;

import com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class DjangoDefaultLiveTemplatesProvider implements DefaultLiveTemplatesProvider {
  @NonNls private static final String[] DEFAULT_TEMPLATES = new String[]{"/liveTemplates/Django"};

  public String[] getDefaultLiveTemplateFiles() {
    return DEFAULT_TEMPLATES;
  }

  @Nullable
  public String[] getHiddenLiveTemplateFiles() {
    return null;
  }
}
