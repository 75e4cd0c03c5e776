package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {% macro name(parameters) %}: declares the macro's name (and its parameters inside it).
 */
public class Jinja2MacroTag extends VariableDeclaringTagBase {
  public Jinja2MacroTag(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The macro's name: the first name the tag declares.
   */
  @Override
  public String getName() {
    // getChildOfType looks at direct children only, so a name nested deeper, for example in a
    // parameter, is never taken.
    Jinja2NamedExpressionImpl name = PsiTreeUtil.getChildOfType(this, Jinja2NamedExpressionImpl.class);
    return name != null ? name.getName() : null;
  }

  /** Outside the macro only its name is declared; inside it, its name and parameters. */
  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag) {
    Jinja2NamedExpressionImpl name = PsiTreeUtil.getChildOfType(this, Jinja2NamedExpressionImpl.class);
    // Inside the macro, or while it has no name, the base class declares the names.
    if (insideTag || name == null) return super.processVariableDeclarations(processor, insideTag);
    // Outside the macro only its name reaches the processor, so its parameters are not visible to
    // the rest of the template.
    return processor.processVariableDeclaration(name.getName(), name, this);
  }

  public List<Jinja2MacroParameter> getParameters() {
    // Direct children only, in signature order; empty when the macro has no parameters.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, Jinja2MacroParameter.class);
  }

  @Override
  public String toString() {
    return "Jinja2MacroTag";
  }
}
