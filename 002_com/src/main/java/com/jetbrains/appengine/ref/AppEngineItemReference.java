/*
 * One dotted segment of a handler string literal, resolved to a directory, file or class, with
 * completion and refactoring support. Segment 0 is resolved against the literal's file and its
 * enclosing directories. Each later segment first resolves the segment before it, taken from the
 * shared reference set, and then looks for a child of that result with its own text. Renames
 * rewrite only this segment's range, whereas binding to a class or a moved element rewrites the
 * whole literal. Completion offers qualified names of webapp2.RequestHandler subclasses in project
 * scope that match the path typed so far.
 */
package com.jetbrains.appengine.ref;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;
import com.jetbrains.python.psi.search.PyClassInheritorsSearch;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineItemReference implements PsiReference {
  private final String myText;
  private final PyStringLiteralExpression myElement;
  private final AppEngineLazyHandlerReferenceSet myReferenceSet;
  /**
   * Position of this segment within the reference set's item list, used to find the segment before
   * it.
   */
  private final int myIndex;
  /**
   * Not final, because a rename changes the segment's length.
   */
  private TextRange myRangeInElement;

  public AppEngineItemReference(PyStringLiteralExpression element,
                                String text,
                                TextRange rangeInElement,
                                AppEngineLazyHandlerReferenceSet referenceSet,
                                int index) {
    myElement = element;
    myText = text;
    myRangeInElement = rangeInElement;
    myReferenceSet = referenceSet;
    myIndex = index;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return myRangeInElement;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // Later segments resolve recursively. For segments a, b and c, resolving c resolves b, which
    // resolves a, so the cost grows with the index.
    if (myIndex == 0) {
      return resolveInContext(myElement, myText);
    }
    else {
      final int parentIndex = myIndex - 1 >= 0 ? myIndex - 1 : myIndex;
      // A parent index past the end of the shared list gives null rather than an exception.
      if (parentIndex >= myReferenceSet.getItemReferences().size()) {
        return null;
      }
      final AppEngineItemReference parent = myReferenceSet.getItemReferences().get(parentIndex);
      final PsiElement parentElement = parent.resolve();
      if (parentElement == null) return null;
      return ResolveImportUtil.resolveChild(parentElement, myText, null, false, false, false);
    }
  }

  private static PsiElement resolveInContext(PyStringLiteralExpression element, String text) {
    final PsiFile file = element.getContainingFile();
    final List<PsiElement> context = new ArrayList<>();
    if (file == null) return null;

    // Candidates are tried nearest first: the file, then each enclosing directory, up to the
    // directory whose path equals the project base path.
    context.add(file);

    PsiDirectory parent = file.getParent();
    while (parent != null && !parent.getVirtualFile().getPath().equals(element.getProject().getBasePath())) {
      context.add(parent);
      parent = parent.getParent();
    }
    context.add(parent);

    for (PsiElement parentElement : context) {
      PsiElement res = ResolveImportUtil.resolveChild(parentElement, text, null, false, false, false);
      // The first candidate that yields a directory, file or class wins, and other kinds of result
      // are skipped in favour of outer directories.
      if (res != null && isAllowedAsResolveResult(res)) {
        return res;
      }
    }
    return null;
  }

  private static boolean isAllowedAsResolveResult(PsiElement res) {
    return (res instanceof PsiDirectory || res instanceof PsiFile || res instanceof PyClass);
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myText;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    @SuppressWarnings("unchecked") ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(getElement());
    // The extension is dropped, so renaming a target to app.py writes app. If the segment starts
    // at offset 5, its range becomes 5 to 8.
    final String newName = FileUtil.getNameWithoutExtension(newElementName);
    manipulator.handleContentChange(myElement, myRangeInElement, newName);
    myRangeInElement = new TextRange(getRangeInElement().getStartOffset(), getRangeInElement().getStartOffset() + newName.length());
    return myElement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (element.equals(myElement)) return element;
    if (element instanceof PyClass) {
      final PyClass cls = (PyClass)element;
      // For a class, the literal is replaced as a whole with its canonical import path plus the
      // class name, for example handlers plus MainHandler giving handlers.MainHandler.
      QualifiedName qname = QualifiedNameFinder.findCanonicalImportPath(cls, element);
      if (qname != null) {
        qname = qname.append(cls.getName());
        final ElementManipulator<PyStringLiteralExpression> manipulator = ElementManipulators.getManipulator(myElement);
        return manipulator.handleContentChange(myElement, qname.toString());
      }
    }
    else {
      // Without webapp2.RequestHandler in the index, nothing can be rebound and null is returned.
      final PyClass requestClass = PyClassNameIndex.findClass("webapp2.RequestHandler", getElement().getProject());
      if (requestClass == null) return null;
      final Collection<PyClass> pyClasses = PsiTreeUtil.findChildrenOfType(element, PyClass.class);
      for (PyClass pyClass : pyClasses) {
        final List<PyClass> classes = pyClass.getAncestorClasses(null);
        // Only RequestHandler subclasses found among the element's descendants whose short name
        // equals the reference set's class name rewrite the literal, using their new qualified
        // name.
        if (classes.contains(requestClass)) {
          final String newQualifiedName = pyClass.getQualifiedName();
          String movedClassName = pyClass.getName();
          final String referenceClassName = myReferenceSet.getClassName();
          if (movedClassName != null && newQualifiedName != null && movedClassName.equals(referenceClassName)) {
            return ElementManipulators.getManipulator(myElement).handleContentChange(myElement, newQualifiedName);
          }
        }
      }
    }
    return null;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    if (element instanceof PsiNamedElement) {
      final String name = ((PsiNamedElement)element).getName();
      // A quick name filter runs before the costlier resolve. A named element must be called the
      // segment's text, that text plus .py, or __init__.py, which covers packages.
      if (name == null || !name.equals(myText) && !name.equals("__init__.py") && !name.equals(myText + ".py")) {
        return false;
      }
    }
    return element == resolve();
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<Object> result = new ArrayList<>();
    // The typed path is all the set's segments joined with dots, for example handlers.main.
    final String currentPath = StringUtil.join(myReferenceSet.getItemReferences(), item -> item.getCanonicalText(), ".");
    final PyClass requestClass = PyClassNameIndex.findClass("webapp2.RequestHandler", getElement().getProject());
    if (requestClass != null) {
      PyClassInheritorsSearch.search(requestClass, false).forEach(pyClass -> {
        if (PsiSearchScopeUtil.isInScope(GlobalSearchScope.projectScope(pyClass.getProject()), pyClass)) {
          String qualifiedName = pyClass.getQualifiedName();
          if (qualifiedName != null) {
            // With no path typed, full qualified names are offered.
            if (currentPath.isEmpty()) {
              result.add(LookupElementBuilder.create(qualifiedName));
            }
            else {
              if (qualifiedName.startsWith(currentPath)) {
                // Example: with the path handlers and the qualified name handlers.MainHandler, the
                // path and the dot after it are cut off, leaving MainHandler.
                String name = qualifiedName.substring(currentPath.length() + 1, qualifiedName.length());
                result.add(LookupElementBuilder.create(name));
              }
            }
          }
        }
        // Returning true keeps the inheritor search going through every result.
        return true;
      });
    }
    return result.toArray();
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
