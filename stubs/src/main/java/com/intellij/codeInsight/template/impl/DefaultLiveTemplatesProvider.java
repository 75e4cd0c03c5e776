// Stand-in for the IDE host's DefaultLiveTemplatesProvider: only what this plug-in calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface DefaultLiveTemplatesProvider {
  ExtensionPointName<DefaultLiveTemplatesProvider> EP_NAME = ExtensionPointName.create("com.intellij.defaultLiveTemplatesProvider");

  String[] getDefaultLiveTemplateFiles();

  String[] getHiddenLiveTemplateFiles();
}
