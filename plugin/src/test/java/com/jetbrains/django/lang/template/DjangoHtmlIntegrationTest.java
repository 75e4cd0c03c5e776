/*
 * Checks how Django templates plug into HTML. The first test reads the XML extension chosen for a
 * Django and a plain HTML file, and sends two tree-change events to the registered Django
 * preprocessor. The second opens a child template from disk and checks what it gets from the
 * template it extends: the doctype, the svg prefix declaration, and which tags the Django
 * descriptor provider describes. open builds the HTML tree of an in-memory file whose name
 * extension decides its type.
 */
package com.jetbrains.django.lang.template;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.PsiTreeChangePreprocessor;
import com.intellij.psi.impl.PsiTreeChangePreprocessorBase;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.xml.XmlExtension;
import com.intellij.xml.util.HtmlDoctypeProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * HTML integration of Django templates: the registered XML extension reads the HTML of Django templates only, and the
 * registered tree-change preprocessor counts a change of a Django element in the HTML as out of code blocks; a template
 * takes the doctype, the namespace prefixes around the overridden block and the HTML5 element descriptors from the
 * template it extends.
 */
class DjangoHtmlIntegrationTest {
  private static PsiFile open(String name, String text) {
    // The HTML tree of the view provider is returned, not the template-language tree, so
    // XmlExtension and findElementAt work on HTML.
    return PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile(name, text)).getPsi(HTMLLanguage.INSTANCE);
  }

  @Test
  void xmlExtensionAndOutOfCodeBlockChangesOfDjangoTemplates() {
    PsiFile template = open("t.djhtml", "<p>{{ x }}</p>");
    // Each registered preprocessor is created for the project and the first that is a
    // DjangoTemplateTreeChangePreprocessor is kept; orElseThrow fails the test if there is none.
    PsiTreeChangePreprocessor preprocessor = ExtensionPointName.<PsiTreeChangePreprocessor>create("com.intellij.psi.treeChangePreprocessor")
      .getRegistrations().stream().map(a -> a.createInstance(HostFixture.project()))
      .filter(DjangoTemplateTreeChangePreprocessor.class::isInstance).findFirst().orElseThrow();
    PsiTreeChangeEventImpl event = new PsiTreeChangeEventImpl(PsiManager.getInstance(HostFixture.project()));
    event.setFile(template);
    // Offset 6 of "<p>{{ x }}</p>" is the x, looked up in the Django template tree.
    event.setChild(template.getViewProvider().findElementAt(6, DjangoTemplateLanguage.INSTANCE));
    preprocessor.treeChanged(event);
    // The same event is reused, now with the HTML element at offset 0, the "<" of "<p>".
    event.setChild(template.findElementAt(0));
    preprocessor.treeChanged(event);
    // The expected count of 1 means that only one of the two events raised the out-of-code-block
    // count; the plain t.html file gets the default extension.
    assertEquals(List.of("DjangoXmlExtension", "DefaultXmlExtension", 1L),
                 List.of(XmlExtension.getExtension(template).getClass().getSimpleName(),
                         XmlExtension.getExtension(open("t.html", "<p>x</p>")).getClass().getSimpleName(),
                         ((PsiTreeChangePreprocessorBase)preprocessor).getOutOfCodeBlockModificationCount()));
  }

  /** Under an HTML5 parent the registered descriptor provider describes an HTML5 element ({@code p}), not another tag. */
  @Test
  void childTemplateTakesDoctypeAndNamespacePrefixFromItsParent() throws Exception {
    HostFixture.project();
    Path dir = Files.createDirectories(Files.createTempDirectory("xml").resolve("templates"));
    // The parent starts with a Django comment, so the doctype is not its first text; it declares
    // the svg prefix on html and puts the overridden block inside svg:svg.
    Files.writeString(dir.resolve("parent.djhtml"), "{# base #}\n<!DOCTYPE html>\n<html xmlns:svg=\"http://www.w3.org/2000/svg\">" +
                                                    "<svg:svg>{% block body %}{% endblock %}</svg:svg></html>");
    // The child has no doctype and no xmlns declaration, so both must come from parent.djhtml.
    Files.writeString(dir.resolve("kid.djhtml"), "{% extends \"parent.djhtml\" %}{% block body %}<p>a</p><svg:rect/>{% endblock %}");
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir.getParent().toString());
    // The cast to XmlFile is safe only because the HTML tree of the view provider is requested.
    XmlFile kid = (XmlFile)PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("templates/kid.djhtml"))
      .getViewProvider().getPsi(HTMLLanguage.INSTANCE);
    // Only the first registered doctype provider is asked.
    XmlDoctype doctype = ExtensionPointName.<HtmlDoctypeProvider>create("com.intellij.xml.htmlDoctypeProvider").getExtensionList().get(0).getDoctype(kid);
    // Tags in document order: index 0 is p, index 1 is svg:rect.
    List<XmlTag> tags = List.copyOf(PsiTreeUtil.findChildrenOfType(kid, XmlTag.class));
    XmlTag rect = tags.get(1);
    // The declaration found for the prefix "svg" on rect is an attribute, and its containing file
    // is expected to be parent.djhtml.
    XmlAttribute declaration = XmlExtension.getExtension(kid).getPrefixDeclaration(rect, "svg").getDeclaration();
    XmlElementDescriptorProvider descriptors = ExtensionPointName.<XmlElementDescriptorProvider>create("com.intellij.xml.elementDescriptorProvider")
      .getExtensionList().stream().filter(DjangoTemplateDescriptorProvider.class::isInstance).findFirst().orElseThrow();
    // p gets a descriptor (true) because it is HTML5, while svg:rect gets none (false).
    assertEquals(List.of("<!DOCTYPE html>", "svg:rect", "xmlns:svg=\"http://www.w3.org/2000/svg\" parent.djhtml", true, false),
                 List.of(doctype.getText(), rect.getName(), declaration.getText() + " " + declaration.getContainingFile().getName(),
                         descriptors.getDescriptor(tags.get(0)) != null, descriptors.getDescriptor(rect) != null));
  }
}
