package com.jetbrains.appengine.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A string in webapp2 'routes' statement containing full name of RequestHandler's class handler as subreferences of
 * a class {@link com.intellij.psi.PsiElement} in a file with RequestHandler.
 *
 * Example:
 * $Module.container$.profile.ProfilePageHandler - references to container, profile and ProfilePageHandler files to a $ProfilePageHandler$ class.
 */
public class AppEngineLazyHandlerReferenceSet {
  private static final char DOT = '.';

  List<AppEngineItemReference> myItemReferences = new ArrayList<AppEngineItemReference>();

  public List<AppEngineItemReference> getItemReferences() {
    return myItemReferences;
  }

  /**
   * Splits the string value on dots into one reference per segment, indexed from 0. Leading
   * whitespace and a single leading dot are skipped. An empty string still yields one empty
   * reference, and a trailing dot yields a final empty one.
   */
  public static AppEngineLazyHandlerReferenceSet parse(final PyStringLiteralExpression literal) {
    final AppEngineLazyHandlerReferenceSet set = new AppEngineLazyHandlerReferenceSet();

    String text = literal.getStringValue();
    int curDot = -1;

    while (curDot + 1 < text.length() && Character.isWhitespace(text.charAt(curDot + 1))) {
      curDot++;
    }

    if (curDot + 1 < text.length() && text.charAt(curDot + 1) == DOT) {
      curDot++;
    }

    int index = 0;
    while (true) {
      final int nextDot = text.indexOf(DOT, curDot + 1);

      String subreferenceText = (nextDot > 0) ? text.substring(curDot + 1, nextDot) : text.substring(curDot + 1);

      if (subreferenceText.isEmpty()) {
        subreferenceText = "";
      }
      // Don't search caret in the code completion tests.
      if (subreferenceText.contains("IntellijIdeaRulezzz ")) {
        subreferenceText = "";
      }

      // Ranges are offsets in the string value shifted by one for the opening quote. For "a.b" the
      // two parts get (1,2) and (3,4).
      AppEngineItemReference ref = new AppEngineItemReference(literal, subreferenceText,
        new TextRange(curDot + 2, 1 + (nextDot > 0 ? nextDot : text.length())), set, index);

      set.add(ref);
      index++;

      // A negative nextDot means the segment just added was the last one.
      curDot = nextDot;
      if (nextDot < 0) {
        break;
      }
    }
    return set;
  }

  private void add(AppEngineItemReference ref) {
    myItemReferences.add(ref);
  }

  public PsiReference[] getAllReferences() {
    final PsiReference[] array = new PsiReference[myItemReferences.size()];
    return myItemReferences.toArray(array);
  }

  /**
   * Canonical text is the last subreference
   */
  @Nullable
  public String getClassName() {
    if (myItemReferences.isEmpty()) {
      return null;
    }
    else {
      final AppEngineItemReference referenceToClass =
        myItemReferences.get(myItemReferences.size() - 1);

      return referenceToClass.getCanonicalText();
    }
  }
}
