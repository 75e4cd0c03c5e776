/*
 * Supplies the HTML doctype for a Django template. The file's own prolog doctype wins; otherwise
 * the first doctype found among the HTML documents of the files that DjangoHtmlDocumentVisitor
 * reaches is used, and null is returned when none has one.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.xml.util.HtmlDoctypeProvider;

import org.jetbrains.annotations.Nullable;

public class DjangoHtmlDoctypeProvider implements HtmlDoctypeProvider {

  @Nullable
  @Override
  public XmlDoctype getDoctype(XmlFile file) {
    XmlDoctype doctype = findDoctype(file.getDocument());
    if (doctype != null) {
      return doctype;
    }
    final DjangoTemplateDescriptorProvider.DjangoHtmlDocumentVisitor visitor = new DjangoTemplateDescriptorProvider.DjangoHtmlDocumentVisitor();
    file.accept(visitor);
    for (XmlDocument document : visitor.getVisitedXmlDocument()) {
      // The visitor's view yields null for visited files that have no HTML tree.
      if (document == null) {
        continue;
      }
      doctype = findDoctype(document);
      if (doctype != null) {
        return doctype;
      }
    }
    return null;
  }

  /**
   * A null document or a missing prolog both give null.
   */
  @Nullable
  private static XmlDoctype findDoctype(XmlDocument doc) {
    if (doc != null) {
      final XmlProlog prolog = doc.getProlog();
      if (prolog != null) {
        return prolog.getDoctype();
      }
    }
    return null;
  }
}
