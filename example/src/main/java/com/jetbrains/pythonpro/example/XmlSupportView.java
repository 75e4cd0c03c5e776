/*
 * Prints, for one template file, what HTML/XML support makes of the HTML tree of its view
 * provider. That covers the XML extension, each registered doctype provider's doctype, the tags
 * with a count of provider descriptions, the declaration found for each tag prefix, and what each
 * tree-change preprocessor counts after being fed one synthetic change per element. show takes the
 * file from Caret.of and stops early when the view provider has no HTML tree. Otherwise it runs
 * these steps in order, and they share the HTML tree, its tag snapshot and the XML extension.
 * Everything goes to standard output.
 */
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
import com.intellij.psi.impl.source.xml.SchemaPrefix;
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
 * file, the doctype the registered doctype providers give it, its tags and those the registered descriptor providers
 * describe, where the XML extension finds the namespace prefix of each prefixed tag declared, and the changes of the template's own elements that the registered tree-change preprocessors count as out of code
 * blocks.
 */
final class XmlSupportView {
  /**
   * Used only through the static show; no instances are made.
   */
  private XmlSupportView() {
  }

  /**
   * Only args.get(0), the template path, is read; from the caret at "1:1" only the file is used.
   */
  static void show(Project project, List<String> args) {
    PsiFile file = Caret.of(project, args.get(0), "1:1").file;
    // A template's view provider can hold several trees; this picks the HTML one, which is null
    // when HTML is not among its languages.
    PsiFile html = file.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
    if (html == null) {
      System.out.println(args.get(0) + " has no HTML (its languages: " + file.getViewProvider().getLanguages() + ")");
      return;
    }
    // Kept for the prefix declaration lookups further down.
    XmlExtension extension = XmlExtension.getExtension(html);
    System.out.println("XML extension: " + extension.getClass().getSimpleName());
    for (HtmlDoctypeProvider provider : ExtensionPointName.<HtmlDoctypeProvider>create("com.intellij.xml.htmlDoctypeProvider").getExtensionList()) {
      // The cast relies on the HTML tree being an XmlFile.
      XmlDoctype doctype = provider.getDoctype((XmlFile)html);
      System.out.println("doctype (" + provider.getClass().getSimpleName() + "): " + (doctype == null ? "none" : doctype.getText()));
    }
    int described = 0;
    // Copied into a list so the same tags, in the same order, serve every provider pass, the name
    // list and the prefix loop.
    List<XmlTag> tags = List.copyOf(PsiTreeUtil.findChildrenOfType(html, XmlTag.class));
    for (XmlElementDescriptorProvider provider : ExtensionPointName.<XmlElementDescriptorProvider>create("com.intellij.xml.elementDescriptorProvider").getExtensionList()) {
      // A tag counts once per provider that describes it, so two providers describing all 5 tags
      // give 10, more than the tag count.
      for (XmlTag tag : tags) if (provider.getDescriptor(tag) != null) described++;
    }
    System.out.println("tags: " + tags.size() + " " + tags.stream().map(XmlTag::getName).toList() +
                       ", described by the registered providers: " + described);
    for (XmlTag tag : tags) {
      // Only prefixed names are looked up; for "x:item" the prefix is the text before the first
      // colon, "x".
      if (!tag.getName().contains(":")) continue;
      String prefix = tag.getName().substring(0, tag.getName().indexOf(':'));
      SchemaPrefix declaration = extension.getPrefixDeclaration(tag, prefix);
      // The text before the tag's start offset, from which its 1-based line:column is taken.
      String before = html.getText().substring(0, tag.getTextRange().getStartOffset());
      // The -1 limit keeps a trailing empty piece, so the piece count is the line number, and the
      // column is the distance from the last newline: "ab\ncd" gives 2 pieces and 5 - 2 = 3, so
      // 2:3; with no newline lastIndexOf is -1, so "ab" gives 1:3.
      String at = (before.split("\n", -1).length) + ":" + (before.length() - before.lastIndexOf('\n'));
      System.out.println("prefix '" + prefix + "' of <" + tag.getName() + "> at " + at + ": " +
                         (declaration == null ? "not declared" : "declared by " + declaration.getDeclaration().getText() + " in " +
                                                                 declaration.getDeclaration().getContainingFile().getName()));
    }
    for (ExtensionComponentAdapter<PsiTreeChangePreprocessor> adapter :
      ExtensionPointName.<PsiTreeChangePreprocessor>create("com.intellij.psi.treeChangePreprocessor").getRegistrations()) {
      // A new instance per registration, so one preprocessor's count never includes another's
      // events.
      PsiTreeChangePreprocessor preprocessor = adapter.createInstance(project);
      int changes = 0;
      // Events are made for every element of the template's own tree, file, while each names the
      // HTML tree as its file.
      for (PsiElement child : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
        PsiTreeChangeEventImpl event = new PsiTreeChangeEventImpl(PsiManager.getInstance(project));
        event.setFile(html);
        event.setChild(child);
        preprocessor.treeChanged(event);
        // Counts the events fed, whatever the preprocessor does with them.
        changes++;
      }
      // The cast requires each registered preprocessor to extend PsiTreeChangePreprocessorBase,
      // whose counter supplies the out-of-code-block figure.
      System.out.println(preprocessor.getClass().getSimpleName() + ": changes of the template's " + changes + " elements, out of code blocks: " +
                         ((PsiTreeChangePreprocessorBase)preprocessor).getOutOfCodeBlockModificationCount());
    }
  }
}
