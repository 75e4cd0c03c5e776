/*
 * Supplies HTML element descriptors for tags in Django templates that have no doctype of their
 * own. It walks the template's Django tree with DjangoHtmlDocumentVisitor and takes descriptors
 * from the first visited HTML document that is HTML5. Tags in non-Django files, or in documents
 * with an explicit doctype, get null, which leaves them to other providers.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Collections2;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.XmlNSDescriptorImpl;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateHierarchyVisitor;

import java.util.Collection;

public class DjangoTemplateDescriptorProvider implements XmlElementDescriptorProvider {

  public XmlElementDescriptor getDescriptor(XmlTag tag) {
    // The Django-language tree of the same view provider; null means the tag is not inside a
    // Django template.
    final PsiFile file = tag.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);

    PsiFile containingFile = tag.getContainingFile();
    if (file != null && containingFile instanceof XmlFile) {
      XmlDocument xmlDocument = ((XmlFile)containingFile).getDocument();
      if (xmlDocument != null) {
        XmlProlog prolog = xmlDocument.getProlog();
        // A document may have no prolog. Any explicit doctype leaves descriptor lookup
        // to the default HTML handling.
        XmlDoctype doctype = prolog != null ? prolog.getDoctype() : null;
        if (doctype != null) {
          return null;
        }
      }
      // The walk starts from the Django tree, not from the HTML tree that holds the tag.
      DjangoHtmlDocumentVisitor visitor = new DjangoHtmlDocumentVisitor();
      file.accept(visitor);
      for (XmlDocument document : visitor.getVisitedXmlDocument()) {
        // Non-HTML5 documents and files without an HTML tree are skipped, and the first HTML5
        // document found settles the result.
        if (document != null && HtmlUtil.isHtml5Document(document)) {
          XmlNSDescriptor htmlNSDescriptor = document.getDefaultNSDescriptor(tag.getNamespace(), false);
          if (htmlNSDescriptor == null) {
            return null;
          }
          // The schema-based descriptor is queried by local name and namespace; any other kind of
          // namespace descriptor is queried with the tag itself.
          return htmlNSDescriptor instanceof XmlNSDescriptorImpl
                 ? ((XmlNSDescriptorImpl)htmlNSDescriptor).getElementDescriptor(tag.getLocalName(), tag.getNamespace())
                 : htmlNSDescriptor.getElementDescriptor(tag);
        }
      }
    }
    return null;
  }
  
  /**
   * Exposes the files gathered by the hierarchy walk as their HTML documents.
   */
  static class DjangoHtmlDocumentVisitor extends DjangoTemplateHierarchyVisitor {

    public Collection<XmlDocument> getVisitedXmlDocument() {
      // Collections2.transform returns a lazy view, so each pass over it maps the current contents
      // of myVisitedFiles again.
      return Collections2.transform(myVisitedFiles, visitedFile -> {
        // A visited file with no HTML tree maps to null, so callers must skip null entries.
        XmlFile xmlFile = (XmlFile)visitedFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
        if (xmlFile != null) {
          return xmlFile.getDocument();
        }
        return null;
      });
    }
  }
}
