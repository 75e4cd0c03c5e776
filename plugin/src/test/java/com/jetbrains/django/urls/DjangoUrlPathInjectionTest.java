/*
 * Parses small urls.py sources and checks which string arguments of calls get the URL-path
 * language injected, and which argument definitions that injection yields. The calls helper
 * returns every call expression in document order. The definitions helper flattens a call's
 * definitions into pattern:name strings so that whole lists can be compared at once.
 */
package com.jetbrains.django.urls;

import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.model.modelApi.DjangoUrlArgumentDefinition;
import com.jetbrains.django.model.modelApi.DjangoUrlPatternsKt;
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathFile;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The URL-path language injected into path() routes by the registered language injector, and the URL argument
 * definitions read from it.
 */
class DjangoUrlPathInjectionTest {
  private static List<PyCallExpression> calls(String text) {
    PsiFile file = HostFixture.parse("urls.py", text);
    return new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class));
  }

  private static List<String> definitions(PyCallExpression call) {
    List<String> result = new ArrayList<>();
    // A definition without a converter has a null pattern, and string concatenation turns it into
    // the text null, as in null:slug.
    for (DjangoUrlArgumentDefinition<?> definition : DjangoUrlPatternsKt.getArgumentDefinitions(call.getArgumentList())) {
      result.add(definition.getPattern() + ":" + definition.getName());
    }
    return result;
  }

  @Test
  void pathRouteArgumentsAreDefinedWithTheirConverters() {
    PyCallExpression call = calls("urlpatterns = [path('articles/<int:year>/<slug>/', views.archive)]").get(0);
    assertEquals(List.of("int:year", "null:slug"), definitions(call));
    DjangoUrlArgumentDefinition<?> year = DjangoUrlPatternsKt.getArgumentDefinitions(call.getArgumentList()).get(0);
    // isValid returns a Boolean rather than a boolean: the int converter accepts the digits of
    // 2024 and rejects twenty.
    assertEquals(Boolean.TRUE, year.isValid("2024"));
    assertEquals(Boolean.FALSE, year.isValid("twenty"));
    // The slug argument has no converter, so there is nothing to check and isValid gives null
    // instead of true or false.
    assertNull(DjangoUrlPatternsKt.getArgumentDefinitions(call.getArgumentList()).get(1).isValid("any"));
  }

  @Test
  void onlyTheLiteralRouteOfPathIsInjected() {
    List<PyCallExpression> calls = calls("""
      a = path('x/' + '<int:y>/', v)
      b = other('<int:y>/', v)
      c = path(r, '<int:y>/')
      d = re_path(r'^(?P<y>[0-9]+)/$', v)
      """);
    // The concatenated route is a binary expression, not a call, so the source holds exactly four
    // calls: path with a concatenated route, a call that is not path, path with the route as
    // second argument, and re_path. None of them yields definitions.
    for (PyCallExpression call : calls.subList(0, 4)) {
      assertEquals(List.of(), definitions(call), call.getText());
    }
    // calls.get(1) is other('<int:y>/', v), and its first string literal looks like a route, yet
    // no URL-path file is injected into it.
    PyStringLiteralExpression notARoute = PsiTreeUtil.<PyStringLiteralExpression>findChildrenOfType(calls.get(1), PyStringLiteralExpression.class).iterator().next();
    assertNull(InjectedLanguageUtil.findInjectedFile(notARoute, DjangoUrlPathFile.class));
  }
}
