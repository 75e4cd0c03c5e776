package com.jetbrains.django.model.viewManagemenet;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateReferenceCollector extends PyRecursiveElementVisitor {
  @NotNull
  protected final MultiMap<String, NavigatablePsiElement> myReferences = new MultiMap<String, NavigatablePsiElement>();

  /**
   * Method needed for proper analyzing big pieces of code.
   *
   * @param templateName name of called template
   * @return true if it is impossible files references to template
   */
  public boolean noReferenceFromFileToTemplate(@NotNull PyFile file, @NotNull String templateName) {
    // Only the base name is searched, so "detail.html" becomes "detail" and a reference without
    // the extension still counts as possible.
    String name = FileUtil.getNameWithoutExtension(templateName);
    // This is a plain substring test on the whole file text: a false result means "maybe
    // referenced", never "surely referenced".
    return !file.getText().contains(name);
  }
}
