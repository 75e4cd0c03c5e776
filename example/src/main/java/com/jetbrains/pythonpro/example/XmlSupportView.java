package com.jetbrains.pythonpro.example;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.PsiTreeChangePreprocessor;
import com.intellij.psi.impl.PsiTreeChangePreprocessorBase;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlExtension;
import com.intellij.xml.util.HtmlDoctypeProvider;

import java.util.List;

/**
 * {@code xml-support <path>}: what HTML/XML support makes of a template's HTML: the XML extension that reads the
 * file, the doctype the registered doctype providers give it, the tags the registered descriptor providers describe,
 * and the changes of the template's own elements that the registered tree-change preprocessors count as out of code
 * blocks.
 */
final class XmlSupportView {
  private XmlSupportView() {
  }

  static void show(Project project, List<String> args) {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    PsiFile html = file.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
    System.out.println("XML extension: " + XmlExtension.getExtension(html).getClass().getSimpleName());
    for (HtmlDoctypeProvider provider : ExtensionPointName.<HtmlDoctypeProvider>create("com.intellij.xml.htmlDoctypeProvider").getExtensionList()) {
      XmlDoctype doctype = provider.getDoctype((XmlFile)html);
      System.out.println("doctype (" + provider.getClass().getSimpleName() + "): " + (doctype == null ? "none" : doctype.getText()));
    }
    int described = 0;
    List<XmlTag> tags = List.copyOf(PsiTreeUtil.findChildrenOfType(html, XmlTag.class));
    for (XmlElementDescriptorProvider provider : ExtensionPointName.<XmlElementDescriptorProvider>create("com.intellij.xml.elementDescriptorProvider").getExtensionList()) {
      for (XmlTag tag : tags) if (provider.getDescriptor(tag) != null) described++;
    }
    System.out.println("tags: " + tags.size() + ", described by the registered providers: " + described);
    for (ExtensionComponentAdapter<PsiTreeChangePreprocessor> adapter :
      ExtensionPointName.<PsiTreeChangePreprocessor>create("com.intellij.psi.treeChangePreprocessor").getRegistrations()) {
      PsiTreeChangePreprocessor preprocessor = adapter.createInstance(project);
      int changes = 0;
      for (PsiElement child : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
        PsiTreeChangeEventImpl event = new PsiTreeChangeEventImpl(PsiManager.getInstance(project));
        event.setFile(html);
        event.setChild(child);
        preprocessor.treeChanged(event);
        changes++;
      }
      System.out.println(preprocessor.getClass().getSimpleName() + ": changes of the template's " + changes + " elements, out of code blocks: " +
                         ((PsiTreeChangePreprocessorBase)preprocessor).getOutOfCodeBlockModificationCount());
    }
  }
}
