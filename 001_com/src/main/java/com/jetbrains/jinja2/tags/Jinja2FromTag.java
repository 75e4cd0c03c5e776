/*
 * PSI element of a from-import tag that pairs each imported name with the name it declares,
 * reading the tag's direct named-expression children in source order; the file literal and its
 * references come from Jinja2ImportTagBase.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {% from 'file' import a, b as c %}: declares the imported names.
 */
public class Jinja2FromTag extends Jinja2ImportTagBase {
  public Jinja2FromTag(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The imported names, each with the name it is declared as (its alias, or itself).
   */
  public Map<Jinja2NamedExpressionImpl, Jinja2NamedExpressionImpl> getImportedReferences() {
    Map<Jinja2NamedExpressionImpl, Jinja2NamedExpressionImpl> result = new LinkedHashMap<>();
    Jinja2NamedExpressionImpl last = null;
    for (Jinja2NamedExpressionImpl name : PsiTreeUtil.getChildrenOfTypeAsList(this, Jinja2NamedExpressionImpl.class)) {
      com.intellij.psi.PsiElement prev = PsiTreeUtil.skipWhitespacesBackward(name);
      // A name right after an "as" keyword, with an unpaired name before it, becomes that earlier
      // name's alias: for "import a, b as c" the children a, b, c give {a→a, b→c}, kept in source
      // order by the LinkedHashMap.
      if (last != null && prev != null && "as".equals(prev.getText())) {
        result.put(last, name);
        last = null;
      }
      else {
        result.put(name, name);
        last = name;
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "Jinja2FromTag";
  }
}
