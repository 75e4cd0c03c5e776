/*
 * Root PSI element of the trees that GqlParserDefinition.createFile builds, tied to the GQL
 * language and file type.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.appengine.lang.gql.GqlFileType;
import com.jetbrains.appengine.lang.gql.GqlLanguage;

/**
 * A GQL file, or GQL injected into a Python string.
 */
public class GqlFileImpl extends PsiFileBase {
  public GqlFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, GqlLanguage.GQL);
  }

  @Override
  public FileType getFileType() {
    return GqlFileType.INSTANCE;
  }

  @Override
  public String toString() {
    // Fixed name for the file node in debug output.
    return "GqlFile";
  }
}
