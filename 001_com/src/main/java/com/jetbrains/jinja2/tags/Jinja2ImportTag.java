package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.jetbrains.python.psi.types.PyType;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {% import 'file' as name %}: declares the name of the imported template.
 */
public class Jinja2ImportTag extends Jinja2ImportTagBase {
  public Jinja2ImportTag(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The imported template as a type whose members are its macros (the last reference of the file literal names the
   * file); none while it resolves to no file.
   */
  @Override
  public PyType computeVariableType() {
    Jinja2StringLiteral literal = getFileReferenceLiteral();
    // No literal, or a literal with no references, leaves the array empty and the type null.
    PsiReference[] references = literal == null ? PsiReference.EMPTY_ARRAY : literal.getReferences();
    // The earlier references are the folders of the path; only the last one can name the file. For
    // 'macros/forms.html' that is forms.html.
    PsiElement target = references.length > 0 ? references[references.length - 1].resolve() : null;
    // A folder or an unresolved path gives no type, so the imported name stays untyped.
    return target instanceof PsiFile ? new Jinja2TemplateType((PsiFile)target) : null;
  }

  @Override
  public String toString() {
    return "Jinja2ImportTag";
  }
}
