/*
 * Checks which string literals in a path()-based urlpatterns list each registered magic-literal
 * extension accepts. Every literal is offered to every extension, and each acceptance is recorded
 * as the literal's text and the extension's literal type.
 */
package com.jetbrains.django.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.pythonpro.HostFixture;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The URL name of a path() call, by keyword or in its fourth place, is a magic literal; the route is not. */
class DjangoMagicLiteralsTest {
  @Test
  void urlNamesAreMagicLiterals() {
    PsiFile file = HostFixture.parse("urls.py", """
      urlpatterns = [path("", views.index, name="index"), path("about/", views.about, {}, "about")]
      """);
    List<String> magic = new ArrayList<>();
    for (StringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(file, StringLiteralExpression.class)) {
      for (PyMagicLiteralExtensionPoint extension :
        new ExtensionPointName<PyMagicLiteralExtensionPoint>("Pythonid.magicLiteral").getExtensionList()) {
        if (extension.isMagicLiteral(literal)) magic.add(literal.getText() + ": " + extension.getLiteralType());
      }
    }
    // Only the two URL names are expected, in source order, each reported once.
    assertEquals(List.of("\"index\": Django URL name", "\"about\": Django URL name"), magic);
  }
}
