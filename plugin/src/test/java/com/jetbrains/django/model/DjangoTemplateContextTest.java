/*
 * Checks that a small Django project, opened on a temporary folder, links its views to the
 * templates they render. One view passes a literal dict to render for page.html. Another reassigns
 * its dict through dict() before rendering copy.html. The test then reads three things: view
 * markers on page.html, magic-literal types of the string literals in views.py, and djangoVariable
 * lookups. The variables helper supplies those lookups from an editor and expression context over
 * each template. HostFixture.open must run first, since every later file lookup goes through the
 * project it returns.
 */
package com.jetbrains.django.model;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.annotator.ViewLineMarkerProvider;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A template rendered by a view of an installed application marks the view, and the keys of the context the
 * view passes (the registered template context provider) are magic literals and the live templates' variables.
 */
class DjangoTemplateContextTest {
  /** The lookup strings the macro offers at the start of the template. */
  private static List<String> variables(Macro macro, Project project, PsiFile template) {
    Editor editor = new EditorImpl(FileDocumentManager.getInstance().getDocument(template.getVirtualFile()), 0);
    ExpressionContext context = new ExpressionContext() {
      @Override public Project getProject() { return project; }

      @Override public Editor getEditor() { return editor; }

      // An offset of 0 makes the macro compute its items as if the caret sat at the template's
      // first character.
      @Override public int getStartOffset() { return 0; }
    };
    // No arguments are passed to the macro. The lookup strings keep the macro's order, and the
    // list equality checks below depend on that order.
    return Arrays.stream(macro.calculateLookupItems(new Expression[0], context)).map(LookupElement::getLookupString).toList();
  }

  @Test
  void templateOfARenderCallMarksItsViewAndTheContextKeysAreMagicLiterals(@TempDir Path folder) throws Exception {
    // Each pair is a relative path and its text. manage.py names site1.settings, which installs
    // shop and sets DIRS to shop/templates, so 'shop/page.html' resolves under it. The stub
    // shortcuts module gives render a definition to resolve to.
    Project project = HostFixture.open(folder, "python3", new String[][]{
      {"manage.py", "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n"},
      {"site1/settings.py", "INSTALLED_APPS = ['shop']\nTEMPLATES = [{'DIRS': ['shop/templates']}]\n"},
      {"django/shortcuts.py", "def render(request, template_name, context=None):\n    pass\n"},
      {"shop/__init__.py", ""},
      {"shop/views.py", "from django.shortcuts import render\n\n\ndef page(request):\n"
                        + "    return render(request, 'shop/page.html', {'item': 1})\n\n\n"
                        + "def copy(request):\n    context = {'kind': 2}\n    context = dict(context)\n"
                        + "    return render(request, 'shop/copy.html', context)\n"},
      {"shop/templates/shop/page.html", "<p>{{ item }}</p>\n"},
      {"shop/templates/shop/copy.html", "<p>{{ kind }}</p>\n"}});

    PsiFile template = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("shop/templates/shop/page.html"));
    List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
    // Every line marker provider registered for HTML is visited, but only ViewLineMarkerProvider
    // instances add to the list, so markers from other providers cannot break the check.
    for (Object provider : new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(Language.findLanguageByID("HTML"))) {
      if (provider instanceof ViewLineMarkerProvider viewMarkers) viewMarkers.collectNavigationMarkers(List.of(template), markers, false);
    }
    // Exactly one marker is expected, because only the page view renders page.html.
    assertEquals(List.of("Referenced from page in shop/views.py"), markers.stream().map(RelatedItemLineMarkerInfo::getLineMarkerTooltip).toList());

    PsiFile views = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("shop/views.py"));
    List<String> magic = new ArrayList<>();
    // Each literal is tested against every magic-literal extension, so a literal matched by two
    // extensions would be listed twice.
    for (StringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(views, StringLiteralExpression.class)) {
      for (PyMagicLiteralExtensionPoint extension : new ExtensionPointName<PyMagicLiteralExtensionPoint>("Pythonid.magicLiteral").getExtensionList()) {
        if (extension.isMagicLiteral(literal)) magic.add(literal.getText() + ": " + extension.getLiteralType());
      }
    }
    // Template names such as 'shop/page.html' must not match. Results follow tree order, so 'item'
    // comes before 'kind'.
    assertEquals(List.of("'item': Django template context parameter", "'kind': Django template context parameter"), magic);

    // the live templates' djangoVariable() offers the context keys
    Macro variable = new ExtensionPointName<Macro>("com.intellij.liveTemplateMacro").getExtensionList().stream()
      .filter(m -> m.getName().equals("djangoVariable")).findFirst().orElseThrow();
    // page.html gets only 'item', the single key of its view's dict, and not 'kind' from the other
    // view.
    assertEquals(List.of("item"), variables(variable, project, template));
    // a context copied over itself keeps its keys
    PsiFile copy = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("shop/templates/shop/copy.html"));
    // For copy.html, 'kind' must still be found after context = dict(context) rebinds the name
    // before render.
    assertEquals(List.of("kind"), variables(variable, project, copy));
  }
}
