// Stand-in for the IDE host's FrameworkUrlPathSpecification (microservices plug-in): how a framework writes URL
// paths.
package com.intellij.microservices.url;

import com.intellij.microservices.url.references.UrlPathContext;
import com.intellij.microservices.url.references.UrlPksParser;
import com.intellij.psi.PsiElement;

public abstract class FrameworkUrlPathSpecification {
  public abstract UrlPathContext getUrlPathContext(PsiElement declaration);

  public abstract UrlPksParser getParser();

  public UrlPath parsePath(String path) {
    return getParser().parseUrlPath(path);
  }
}
