// Stand-in for the IDE host's HtmlUtil: only what this plug-in calls.
package com.intellij.xml.util;

import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlProlog;

public final class HtmlUtil {
  private HtmlUtil() {
  }

  /** An element of an HTML file. */
  public static boolean isHtmlFile(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    return file != null && file.getLanguage() instanceof com.intellij.lang.html.HTMLLanguage;
  }

  /** A document whose doctype is the HTML5 one ({@code <!DOCTYPE html>}). */
  public static boolean isHtml5Document(XmlDocument document) {
    XmlProlog prolog = document.getProlog();
    return prolog != null && prolog.getDoctype() != null && prolog.getDoctype().getText().replaceAll("\\s+", " ").equalsIgnoreCase("<!DOCTYPE html>");
  }
}
