// Stand-in for the host Python plug-in's PyArgumentListInspection: a call's arguments against the parameters of the
// function (or class's __init__) its callee resolves to.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.PyInstantiableType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PyArgumentListInspection extends PyInspection {
  @Override
  public String getDisplayName() {
    return PyBundle.message("INSP.NAME.incorrect.call.arguments");
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return new PyInspectionVisitor(holder, session) {
      @Override
      public void visitPyArgumentList(PyArgumentList node) {
        inspectPyArgumentList(node, holder, myTypeEvalContext);
      }
    };
  }

  /**
   * Maps the call's positional and keyword arguments to the callee's parameters, the first {@code implicitOffset} ones
   * (after a method's self, when called through a qualifier whose type is no class object) being given by the caller:
   * an argument no parameter takes is unexpected, a parameter without default that no argument fills is unfilled (on
   * the closing parenthesis). A call not closed yet, with {@code *} or {@code **} arguments, or to a callee that is
   * unresolved, a decorated class or a function decorated otherwise than as a static or class method, is not checked.
   */
  public static void inspectPyArgumentList(PyArgumentList node, ProblemsHolder holder, TypeEvalContext context, int implicitOffset) {
    ASTNode closing = node.getNode().findChildByType(PyTokenTypes.RPAR);
    if (!(node.getParent() instanceof PyCallExpression call) || call.getCallee() == null || closing == null) return;
    for (PsiElement child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyElementTypes.STAR_ARGUMENT_EXPRESSION) return;
    }
    PyExpression callee = call.getCallee();
    PsiReference reference = callee.getReference();
    PsiElement target = reference == null ? null : reference.resolve();
    int implicit = implicitOffset;
    PyFunction function;
    if (target instanceof PyClass pyClass) {
      if (pyClass.getDecoratorList() != null && pyClass.getDecoratorList().getDecorators().length > 0) return;
      function = pyClass.findMethodByName("__init__", true, context);
      implicit++;
    }
    else if (target instanceof PyFunction pyFunction) {
      function = pyFunction;
      String decorator = onlyDecorator(function);
      if (decorator == null && function.getDecoratorList() != null && function.getDecoratorList().getDecorators().length > 0) return;
      if ("classmethod".equals(decorator)) implicit++;
      else if (function.getContainingClass() != null && !"staticmethod".equals(decorator) && callee instanceof PyQualifiedExpression qualified
               && qualified.getQualifier() != null
               && !(context.getType(qualified.getQualifier()) instanceof PyInstantiableType<?> type && type.isDefinition())) {
        implicit++;
      }
    }
    else {
      return;
    }
    if (function == null) return;
    List<PyNamedParameter> positional = new ArrayList<>();
    List<PyNamedParameter> all = new ArrayList<>();
    boolean positionalContainer = false;
    boolean keywordContainer = false;
    boolean keywordOnly = false;
    for (PsiElement child = function.getParameterList().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyElementTypes.SINGLE_STAR_PARAMETER) keywordOnly = true;
      if (!(child instanceof PyNamedParameter parameter)) continue;
      if (implicit > 0 && !parameter.isKeywordContainer() && !parameter.isPositionalContainer()) {
        implicit--;
        continue;
      }
      if (parameter.isPositionalContainer()) {
        positionalContainer = true;
        keywordOnly = true;
      }
      else if (parameter.isKeywordContainer()) keywordContainer = true;
      else {
        all.add(parameter);
        if (!keywordOnly) positional.add(parameter);
      }
    }
    Set<PyParameter> filled = new HashSet<>();
    int position = 0;
    for (PyExpression argument : node.getArguments()) {
      if (argument instanceof PyKeywordArgument keyword) {
        PyNamedParameter parameter = null;
        for (PyNamedParameter candidate : all) {
          if (candidate.getName() != null && candidate.getName().equals(keyword.getKeyword())) parameter = candidate;
        }
        if (parameter != null && filled.add(parameter)) continue;
        if (parameter == null && keywordContainer) continue;
        holder.registerProblem(argument, PyBundle.message("INSP.unexpected.arg"));
      }
      else if (position < positional.size()) filled.add(positional.get(position++));
      else if (!positionalContainer) holder.registerProblem(argument, PyBundle.message("INSP.unexpected.arg"));
    }
    for (PyNamedParameter parameter : all) {
      if (!parameter.hasDefaultValue() && !filled.contains(parameter)) {
        holder.registerProblem(closing.getPsi(), PyBundle.message("INSP.parameter.$0.unfilled", parameter.getName()));
      }
    }
  }

  public static void inspectPyArgumentList(PyArgumentList node, ProblemsHolder holder, TypeEvalContext context) {
    inspectPyArgumentList(node, holder, context, 0);
  }

  /** The name of the function's one decorator when that is staticmethod or classmethod, else null. */
  private static String onlyDecorator(PyFunction function) {
    PyDecoratorList list = function.getDecoratorList();
    if (list == null || list.getDecorators().length != 1) return null;
    PyDecorator decorator = list.getDecorators()[0];
    return "staticmethod".equals(decorator.getName()) || "classmethod".equals(decorator.getName()) ? decorator.getName() : null;
  }
}
