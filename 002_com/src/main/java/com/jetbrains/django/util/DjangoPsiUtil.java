/*
 * Static PSI helpers for Django support, with no shared state. They resolve files and folders from
 * dotted or slash paths and test where a Python element sits: an item of a list assigned to a
 * name, an argument list of a qualified call, or a value in a settings dict. Other helpers climb
 * from an element to its enclosing url, include or patterns call. For Django template files they
 * map an offset between the base-language tree and the template-data tree, and walk backwards
 * through template tags.
 */
package com.jetbrains.django.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;
import com.jetbrains.extensions.FQNamesProviderExtKt;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyQualifiedNameOwner;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import java.util.Arrays;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoPsiUtil {
  private DjangoPsiUtil() {
  }

  /**
   * Returns the original file, so an element from a non-physical copy maps back to the real file.
   * An element without a containing file falls back to its original element's file.
   */
  public static PsiFile getFile(@NotNull PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    return (containingFile == null) ? element.getOriginalElement().getContainingFile() : containingFile.getOriginalFile();
  }

  @Nullable
  public static PsiFile findFileInRoots(@NotNull String path, @NotNull PsiElement context) {
    // A dotted path such as "app.settings" is resolved from the module and SDK roots seen by
    // context. Only the first result counts, and PyUtil.as yields null when that result is a
    // directory rather than a file.
    final QualifiedName qName = QualifiedName.fromDottedString(path);
    final List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(qName, PyResolveImportUtil.fromFoothold(context));
    PsiFile file = !results.isEmpty()? PyUtil.as(results.get(0), PsiFile.class): null;
    // A result named __init__.py stands for a package, so it is rejected unless the last path
    // component is literally "__init__"; only a module file is returned.
    if (file != null && "__init__.py".equals(file.getName()) && !"__init__".equals(qName.getLastComponent())) {
      return null;
    }
    return file;
  }

  @Nullable
  public static PsiFile findChild(PsiDirectory folder, String path) {
    List<String> pathElements = StringUtil.split(path, "/");
    for (int i = 0; i < pathElements.size(); i++) {
      if (folder == null) return null;
      if (i >= pathElements.size() - 1) {
        return folder.findFile(pathElements.get(i));
      }
      folder = folder.findSubdirectory(pathElements.get(i));
    }
    return null;
  }

  @Nullable
  public static PsiDirectory findFolder(PsiDirectory folder, String path) {
    List<String> pathElements = StringUtil.split(path, "/");
    for (int i = 0; i < pathElements.size(); i++) {
      if (folder == null) return null;
      if (i < pathElements.size()) {
        folder = folder.findSubdirectory(pathElements.get(i));
      }
    }
    return folder;
  }

  /**
   * Whether the string is an item of a list or tuple (in parentheses or not) that is the whole value assigned to a
   * name among the names given ({@code fields = ["a", "b"]}).
   */
  public static boolean isElementOfListOrTupleAssignedTo(@NotNull PyStringLiteralExpression element, String... names) {
    PsiElement sequence = element.getParent();
    if (!(sequence instanceof PyListLiteralExpression) && !(sequence instanceof PyTupleExpression)) return false;
    // A parenthesized tuple sits inside a PyParenthesizedExpression, so the wrapper is the node
    // the assignment holds.
    PsiElement value = sequence.getParent() instanceof PyParenthesizedExpression ? sequence.getParent() : sequence;
    // The sequence must be the entire assigned value. In `x = [a] + ["s"]` the list's parent is
    // the binary expression, so the string is rejected.
    if (!(value.getParent() instanceof PyAssignmentStatement assignment) || assignment.getAssignedValue() != value) return false;
    PyExpression target = assignment.getLeftHandSideExpression();
    // The target must be a PyTargetExpression, so a tuple target such as `a, b = [...]` fails.
    // Names match exactly, not as patterns.
    return target instanceof PyTargetExpression && Arrays.asList(names).contains(target.getName());
  }

  /**
   * assignedTo is a regular expression that must match the whole target name, e.g.
   * "INSTALLED_APPS|MIDDLEWARE". The nearest enclosing assignment, augmented assignment or call
   * decides the outcome. When that nearest one is a call, such as a string passed to a function
   * inside the list, the result is false.
   */
  public static boolean isElementOfListAssignedTo(PsiElement element, String assignedTo) {
    PyElement assignedParent =
      PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class, PyCallExpression.class, PyAugAssignmentStatement.class);
    if (assignedParent instanceof PyAssignmentStatement) {
      PyAssignmentStatement assignment = (PyAssignmentStatement)assignedParent;
      PyExpression targetExpression = assignment.getLeftHandSideExpression();
      if ((targetExpression instanceof PyTargetExpression) && targetExpression.getName() != null &&
          (targetExpression.getName().matches(assignedTo))) {
        PyExpression expression = assignment.getAssignedValue();
        // The element must lie strictly inside the right-hand side, so the target name itself
        // never counts.
        if (PsiTreeUtil.isAncestor(expression, element, true)) {
          // The stop class keeps the sequence search inside this assignment, so a list outside the
          // statement cannot satisfy it.
          return PsiTreeUtil.getParentOfType(element, PySequenceExpression.class, true, PyAssignmentStatement.class) != null;
        }
      }
    }
    else if (assignedParent instanceof PyAugAssignmentStatement) {
      PyAugAssignmentStatement assignment = (PyAugAssignmentStatement)assignedParent;
      final PyExpression lhs = assignment.getTarget();
      // Handles `NAME += ["a"]`: the target's referenced name must match the pattern, and the
      // element must be inside a sequence within the added value.
      if (lhs instanceof PyReferenceExpression && ((PyReferenceExpression)lhs).getReferencedName().matches(assignedTo)) {
        return PsiTreeUtil.isAncestor(assignment.getValue(), element, true) &&
        PsiTreeUtil.getParentOfType(element, PySequenceExpression.class, true, PyAugAssignmentStatement.class) != null;
      }
    }
    return false;
  }

  /**
   * First checks the syntax: the element's parent must be a parenthesized expression or a list
   * literal, optionally through a tuple node. Then the nearest enclosing call must have a
   * qualified callee whose name equals callName and whose qualifier's name equals qualifier. With
   * qualifier "x" and callName "foo", the "s" in `x.foo(["s"])` gives true. Names are compared
   * exactly.
   */
  public static boolean isElementOfListArgumentToCall(PsiElement element, String qualifier, String callName) {
    ASTNode node = element.getNode();
    if (node == null) return false;
    node = node.getTreeParent();
    if (node != null && node.getElementType() == PyElementTypes.TUPLE_EXPRESSION) {
      node = node.getTreeParent();
    }
    if (!(node != null &&
          (node.getElementType() == PyElementTypes.PARENTHESIZED_EXPRESSION || node.getElementType() == PyElementTypes.LIST_LITERAL_EXPRESSION))) {
      return false;
    }

    PyCallExpression callExpression = PsiTreeUtil.getParentOfType(element, PyCallExpression.class);
    if (callExpression != null && callExpression.getCallee() instanceof PyQualifiedExpression) {
      PyQualifiedExpression qualifiedExpression = (PyQualifiedExpression)callExpression.getCallee();
      if (qualifiedExpression != null &&
          qualifiedExpression.getQualifier() != null &&
          callName.equals(qualifiedExpression.getReferencedName()) &&
          qualifier.equals(qualifiedExpression.getQualifier().getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a node directly under an assignment or augmented assignment is considered. The text of
   * the first child of the statement's first child (for a plain name, the name itself) must fully
   * match the regex targetName.
   */
  public static boolean isAssignedTo(ASTNode node, String targetName) {
    ASTNode parentNode = node.getTreeParent();
    if (parentNode != null &&
        (parentNode.getElementType() == PyElementTypes.ASSIGNMENT_STATEMENT ||
         parentNode.getElementType() == PyElementTypes.AUG_ASSIGNMENT_STATEMENT)) {
      ASTNode first = parentNode.getFirstChildNode();
      if (first.getElementType() == PyElementTypes.TARGET_EXPRESSION ||
          PythonDialectsTokenSetProvider.INSTANCE.getReferenceExpressionTokens().contains(first.getElementType())) {
        String name = first.getFirstChildNode().getText();
        return name.matches(targetName);
      }
    }
    return false;
  }

  /**
   * Recognises a settings module by content, not by file name: any top-level name among the four
   * Django settings checked here is enough.
   */
  public static boolean isSettingsPy(PsiElement context) {
    if (context.getContainingFile() instanceof PyFile) {
      for (PyTargetExpression e : ((PyFile)context.getContainingFile()).getTopLevelAttributes()) {
        if ("INSTALLED_APPS".equals(e.getName())) {
          return true;
        }
        if ("TEMPLATES".equals(e.getName())) {
          return true;
        }
        if ("TEMPLATE_DIRS".equals(e.getName())) {
          return true;
        }
        if ("DATABASES".equals(e.getName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Matches a leaf inside a string that is the value of a key/value pair. The key literal's text
   * must contain key, the enclosing assignment's target text must equal dictName, and the nearest
   * non-whitespace leaf before it must be a colon. For key "ENGINE" and dictName "DATABASES", this
   * matches inside the value string of `DATABASES = {"default": {"ENGINE": "..."}}`, since nesting
   * is allowed by inside().
   */
  public static PsiElementPattern.Capture<PsiElement> valueInsideDictPattern(String key, String dictName) {
    return PlatformPatterns.psiElement().withParent(
      PlatformPatterns.psiElement(PyStringLiteralExpression.class).withParent(
        PlatformPatterns.psiElement(PyKeyValueExpression.class).withFirstChild(
          PlatformPatterns.psiElement(PyStringLiteralExpression.class).withText(
            StandardPatterns.string().contains(key)))))
        .inside(PlatformPatterns.psiElement(PyAssignmentStatement.class)
                  .withFirstChild(PlatformPatterns.psiElement(PyTargetExpression.class).withText(dictName)))
        .afterLeafSkipping(
          PlatformPatterns.psiElement(PsiWhiteSpace.class),
          PlatformPatterns.psiElement(PyTokenTypes.COLON)
        );
  }

  /**
   * True for subclasses of Django's template-rendering view mixin and of form widgets.
   */
  public static boolean isTemplateResponseClass(PyClass baseClass) {
    return baseClass.isSubclass("django.views.generic.base.TemplateResponseMixin", null) ||
           baseClass.isSubclass("django.forms.widgets.Widget", null);
  }

  public static boolean isWhitespace(IElementType tokenType1) {
    return tokenType1 == TokenType.WHITE_SPACE;
  }

  /**
   * With no TypeEvalContext, the callee is checked by isCallee instead of the resolver shortcut.
   */
  public static PyCallExpression getUrlCall(final PsiElement element) {
    return getUrlCall(element, null);
  }

  @Nullable
  public static PyCallExpression getUrlCall(final PsiElement element, @Nullable TypeEvalContext context) {
    PyCallExpression parentCall = PsiTreeUtil.getParentOfType(element, PyCallExpression.class);
    if (parentCall != null) {
      boolean pathFunction =
        context != null ? NameResolverTools.isCalleeShortCut(parentCall, DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION) :
        parentCall.isCallee(DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION);
      if (pathFunction)
        return parentCall;
      if (parentCall.isCalleeText("include")) {
        return getUrlCall(parentCall, context);
      }
    }
    return null;
  }

  @Nullable
  public static PyCallExpression getIncludeCall(PsiElement psiElement) {
    PyCallExpression parentCall = PsiTreeUtil.getParentOfType(psiElement, PyCallExpression.class);
    if (parentCall != null && isIncludeCall(parentCall)) {
      return parentCall;
    }
    return null;
  }

  /**
   * The cheap short-name test on the callee runs first, so resolution happens only for calls
   * spelled like include. The call then counts if any resolved function's qualified name is among
   * INCLUDE_FUNCTION's names. An unresolved callee gives false.
   */
  private static boolean isIncludeCall(@NotNull PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee == null) return false;
    if (!FQNamesProviderExtKt.shortNameMatches(DjangoFQNamesProvider.INCLUDE_FUNCTION, callee)) return false;

    return call.multiResolveCalleeFunction(PyResolveContext.noImplicits()).stream()
      .map(PyQualifiedNameOwner::getQualifiedName)
      .anyMatch(qName -> ArrayUtil.contains(qName, DjangoFQNamesProvider.INCLUDE_FUNCTION.getNames()));
  }

  @Nullable
  public static PyCallExpression getPatternCall(PsiElement psiElement) {
    PyCallExpression parentCall = PsiTreeUtil.getParentOfType(psiElement, PyCallExpression.class);
    if (parentCall != null) {
      if (isPatternsCall(parentCall)) {
        return parentCall;
      }
      else if (parentCall.isCallee(DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION) || parentCall.isCalleeText("include")) {
        return getPatternCall(parentCall);
      }
    }
    return null;
  }

  public static boolean isPatternsCall(@NotNull PyCallExpression parentCall) {
    return parentCall.isCallee(DjangoFQNamesProvider.URL_PATTERNS_FUNCTION);
  }

  @Nullable
  public static PyTupleExpression getTuple(PsiElement psiElement) {
    PyTupleExpression parentCall = PsiTreeUtil.getParentOfType(psiElement, PyTupleExpression.class);
    if (parentCall != null) {
      return parentCall;
    }
    return null;
  }

  @Nullable
  public static PsiElement findContainingElementInBaseLanguage(PsiElement psiElement) {
    if (psiElement.getContainingFile().getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final DjangoTemplateFileViewProvider vProvider =
        (DjangoTemplateFileViewProvider)psiElement.getContainingFile().getViewProvider();
      PsiFile psi = vProvider.getPsi(vProvider.getBaseLanguage());
      if (psi != null) {
        return vProvider.findElementAt(psiElement.getTextRange().getStartOffset(), vProvider.getBaseLanguage());
      }
    }
    return null;
  }

  @Nullable
  public static PsiElement findContainingElementInTemplateDataLanguage(PsiElement psiElement) {
    if (psiElement.getContainingFile().getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final DjangoTemplateFileViewProvider vProvider =
        (DjangoTemplateFileViewProvider)psiElement.getContainingFile().getViewProvider();
      PsiFile psi = vProvider.getPsi(vProvider.getTemplateDataLanguage());
      if (psi != null) {
        return vProvider.findElementAt(psiElement.getTextRange().getStartOffset(), vProvider.getTemplateDataLanguage());
      }
    }
    return null;
  }

  /**
   * Walks backwards: the current element is lifted to its enclosing tag element, that tag is
   * checked for a Jinja2BlockTag child, and then the walk moves to the previous sibling. Nesting
   * is not tracked, so the first block tag met going back is returned. Null is returned when
   * siblings run out.
   */
  public static Jinja2BlockTag findOpeningBlock(PsiElement tag) {
    PsiElement element = tag;
    while (element != null) {
      if (PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class) != null) {
        element = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
      }
      if (element instanceof DjangoTagElementImpl) {
        Jinja2BlockTag psiElement = (Jinja2BlockTag)PsiTreeUtil.getChildOfType(element, Jinja2BlockTag.class);
        if (psiElement != null) return psiElement;
      }
      element = element.getPrevSibling();
    }
    return null;
  }

  @Nullable
  public static PsiElement prevFromTag(PsiElement el) {
    // The lookup is strict, so when el is itself a tag element, the sibling is taken from the tag
    // that encloses it.
    DjangoTagElementImpl element = PsiTreeUtil.getParentOfType(el, DjangoTagElementImpl.class);
    if (element != null) {
      return element.getPrevSibling();
    }
    return null;
  }
}
