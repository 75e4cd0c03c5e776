/*
 * PSI file for a template whose file type is supplied by the caller rather than derived from the
 * view provider. The one IFileElementType passed in serves as both the element type and the
 * content element type. Visitors receive it through visitFile, and toString prefixes the file name
 * with a fixed label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateFileImpl extends PsiFileImpl {

  /**
   * Returned from getFileType as stored.
   */
  private final FileType myFileType;

  public DjangoTemplateFileImpl(@NotNull final FileViewProvider fileViewProvider,
                                final IFileElementType fileElementType,
                                final FileType fileType) {
    //noinspection ConstantConditions
    super(fileElementType, fileElementType, fileViewProvider);
    //noinspection ConstantConditions
    myFileType = fileType;
  }

  @NotNull
  @Override
  public FileType getFileType() {
    //noinspection ConstantConditions
    return myFileType;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return "DjangoTemplateFile:" + getName();
  }
}
