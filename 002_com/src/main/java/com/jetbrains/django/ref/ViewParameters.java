/*
 * Gathers, from a PSI element that names a Django view, the view's method name, its module file
 * and dotted path, and the URL regex paired with it. The regex's group names are parsed lazily.
 * fromElement builds an instance by first finding the URL string beside the element. It then calls
 * setPath, which resolves either a qualified Python reference or a dotted string. Call arguments
 * and url-tag elements may then override the method name and views file from the element's own
 * text. getParameters parses the stored URL text through the IDE's regexp PSI on first use and
 * caches the result.
 */
package com.jetbrains.django.ref;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;

import java.util.ArrayList;
import java.util.List;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpFileType;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpRecursiveElementVisitor;
import org.jetbrains.annotations.NotNull;

public class ViewParameters {
  private final PsiFile myFile;
  private String myMethodName;
  private PyFile myViewsFile;
  private String myViewsPath;
  private String myFullPath;
  /**
   * Null until getParameters first runs; parseParameters then fills it once and later calls reuse
   * it.
   */
  private List<String> myParameters = null;
  /**
   * URL regex text; stays null when no string literal sits next to the element.
   */
  private String myUrl;

  ViewParameters(PsiFile file) {
    myFile = file;
  }

  /**
   * setPath runs first, then call arguments and url-tag elements are re-read from their text. A
   * name without a dot, such as "index" in urls.py, is taken as a method in views.py of the same
   * directory. A dotted name such as "app.views.index" goes through setViewFromPath without the
   * patterns prefix.
   */
  static ViewParameters fromElement(PsiElement element) {
    ViewParameters result = new ViewParameters(DjangoPsiUtil.getFile(element));
    final PyStringLiteralExpression urlElement = findUrlElement(element);
    if (urlElement != null) {
      result.setUrl(urlElement.getStringValue());
    }
    result.setPath(element);
    if (isReferenceFromCall(element) || isReferenceFromUrlTag(element)) {
      String name = element.getText();
      if (!name.contains(".")) {
        result.setMethodName(name);
        final PsiDirectory folder = DjangoPsiUtil.getFile(element).getParent();
        // With no parent directory the views file stays unset; setViewsFile also ignores a
        // non-Python result.
        result.setViewsFile(folder != null ? folder.findFile("views.py") : null);
      } else {
        result.setViewFromPath(name, element);
      }
    }
    return result;
  }

  /**
   * Handles two shapes. In a tuple like ("^a/$", view), the element must be the second item and
   * the first must be a string. Otherwise, inside a call with at least two arguments, the provider
   * must confirm the element is the view argument and the first argument must be a string.
   */
  private static PyStringLiteralExpression findUrlElement(final PsiElement element) {
    if (element.getParent() instanceof PyTupleExpression) {
      final PyExpression[] elements = ((PyTupleExpression)element.getParent()).getElements();
      if (elements.length > 1 && element == elements[1] && elements[0] instanceof PyStringLiteralExpression) {
        return (PyStringLiteralExpression)elements[0];
      }
    }
    else {
      final PyArgumentList argumentList = PsiTreeUtil.getParentOfType(element, PyArgumentList.class);
      if (argumentList != null) {
        final PyExpression[] arguments = argumentList.getArguments();
        if (arguments.length > 1 && ViewMethodReferenceProvider.isViewArgument(element, argumentList.getCallExpression())) {
          if (arguments[0] instanceof PyStringLiteralExpression) {
            return (PyStringLiteralExpression)arguments[0];
          }
        }
      }
    }
    return null;
  }

  private static boolean isReferenceFromCall(final PsiElement element) {
    return element instanceof PyReferenceExpression && element.getParent() instanceof PyArgumentList;
  }

  private static boolean isReferenceFromUrlTag(final PsiElement element) {
    return element instanceof Jinja2MemberExpressionImpl || element instanceof DjangoStringLiteralImpl;
  }

  @NotNull
  private static String appendPatternsPrefix(@NotNull String path, final PsiElement element) {
    final String prefix = ViewMethodReferenceProvider.getPrefix(element);
    return ViewMethodReferenceProvider.withPrefix(path, prefix);
  }

  /**
   * A qualified reference such as views.index whose qualifier resolves takes the resolved target's
   * file and the reference name, then returns early. Otherwise the element's string value, if it
   * has one, gets the patterns prefix before being split as a dotted path.
   */
  private void setPath(PsiElement element) {
    if (element instanceof PyReferenceExpressionImpl) {
      PyExpression qualifier = ((PyReferenceExpressionImpl) element).getQualifier();
      if (qualifier != null) {
        PsiReference ref = qualifier.getReference();
        if (ref != null) {
          final PsiElement el = ref.resolve();
          if (el != null) {
            setViewsFile(el.getContainingFile());
            setMethodName(((PyReferenceExpressionImpl)element).getName());
            return;
          }
        }
      }
    }
    String path = PyStringLiteralUtil.getStringValue(element);
    if (path == null) return;
    path = appendPatternsPrefix(path, element);
    setViewFromPath(path, element);
  }

  /**
   * Splits at the last dot, so "app.views.detail" gives module path "app.views" and method
   * "detail". The full path is stored even without a dot or a found module. The other three fields
   * change only when DjangoUtil.searchFile finds the module file.
   */
  private void setViewFromPath(@NotNull String viewMethodPath, PsiElement element) {
    setFullPath(viewMethodPath);
    int pos = viewMethodPath.lastIndexOf(".");
    if (pos == -1) {
      return;
    }
    String path = viewMethodPath.substring(0, pos);
    String name = viewMethodPath.substring(pos + 1);
    PsiFile viewFile = DjangoUtil.searchFile(path, element);
    if (viewFile != null) {
      setMethodName(name);
      setViewsPath(path);
      setViewsFile(viewFile);
    }
  }

  /**
   * Non-Python files are ignored, so an earlier value stays in place.
   */
  private void setViewsFile(PsiFile file) {
    if (file instanceof PyFile) {
      myViewsFile = (PyFile)file;
    }
  }

  private void setUrl(String url) {
    myUrl = url;
  }

  /**
   * Wraps myUrl in a throwaway regexp file only to get a parse tree. Named groups like
   * (?P<year>...) add their name. Every other group, non-capturing ones included, gets "p" plus
   * its 1-based position in the list, so an unnamed group after "year" becomes "p2".
   */
  private void parseParameters() {
    myParameters = new ArrayList<String>();
    RegExpFile file = (RegExpFile)PsiFileFactory.getInstance(myFile.getProject()).createFileFromText("a.regexp", RegExpFileType.INSTANCE,
                                                                                                     myUrl);
    file.acceptChildren(new RegExpRecursiveElementVisitor() {
      @Override
      public void visitRegExpGroup(RegExpGroup group) {
        // Calling super first walks nested groups before this one, so inner groups take earlier
        // positions.
        super.visitRegExpGroup(group);
        if (group.getType() == RegExpGroup.Type.PYTHON_NAMED_GROUP) {
          myParameters.add(group.getGroupName());
        }
        else {
          myParameters.add("p" + (myParameters.size() + 1));
        }
      }
    });
  }

  public void setMethodName(String methodName) {
    myMethodName = methodName;
  }

  public void setViewsPath(String viewsPath) {
    myViewsPath = viewsPath;
  }

  public String getMethodName() {
    return myMethodName;
  }

  public PyFile getViewsFile() {
    return myViewsFile;
  }

  public String getViewsPath() {
    return myViewsPath;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public String getFullPath() {
    return myFullPath;
  }

  public void setFullPath(String fullPath) {
    myFullPath = fullPath;
  }

  public List<String> getParameters() {
    if (myParameters == null) parseParameters();
    return myParameters;
  }
}
