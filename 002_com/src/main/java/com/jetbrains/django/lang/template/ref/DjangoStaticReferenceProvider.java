/*
 * Supplies static-file references for a template element in a module that has the Django facet.
 * getStaticRoot scans the element's children for an injected Django tag and names it by the tag
 * defining a referenced variable, by its expression variable, or by its tag name. If that name is
 * a known URL prefix, the text of the XML token following the injection, cut at the end of the
 * URL, is parsed by DjangoStaticFileReferenceSet with that prefix. Every other case yields no
 * references.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.paths.PathReferenceProviderBase;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.xml.XmlTokenImpl;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStaticReferenceProvider extends PsiReferenceProvider {


  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    Module module = ModuleUtil.findModuleForPsiElement(element);
    // The assert below relies on isPresent having rejected a null module.
    if (!DjangoFacet.isPresent(module))
      return PsiReference.EMPTY_ARRAY;
    assert module != null;
    
    PsiFile psiFile = element.getContainingFile();
    // Only files with a template-language view provider can hold Django injections inside HTML.
    if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      TemplateLanguageFileViewProvider djangoViewProvider = (TemplateLanguageFileViewProvider)psiFile.getViewProvider();
      final Pair<String, PsiElement> staticRoot = getStaticRoot(element, djangoViewProvider);
      if (staticRoot != null && DjangoStaticFileReferenceSet.isUrlPrefix(staticRoot.first)) {
        PsiElement nextElement = staticRoot.second.getNextSibling();
        // The path is the token right after the injection, as in src="{{ STATIC_URL }}css/a.css"
        // giving "css/a.css"; a closing-quote token means no path follows.
        if (nextElement instanceof XmlTokenImpl && ((XmlTokenImpl)nextElement).getTokenType() != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) {
          String path = nextElement.getText();
          // Remove unnecessary part in URL
          final int pos = PathReferenceProviderBase.getLastPosOfURL(0, path);
          // A negative position keeps the whole token text.
          if (pos >= 0) {
            path = path.substring(0, pos);
          }
          // References are attached to the enclosing element, not to the path token.
          DjangoStaticFileReferenceSet joinedStaticReferenceSet = new DjangoStaticFileReferenceSet(path, staticRoot.first, element, null);
          return joinedStaticReferenceSet.getAllReferences();
        }
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }

  @Nullable
  private static Pair<String, PsiElement> getStaticRoot(PsiElement element, TemplateLanguageFileViewProvider viewProvider) {
    // Only direct children are scanned, and the first tag that yields a name wins.
    for (PsiElement el : element.getChildren()) {
      if (el instanceof OuterLanguageElement && el.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML) {
        final List<PsiElement> list = DjangoTemplatePsiUtil.findAllDjangoElementsInsideOuterLanguageElement(el, viewProvider);
        for (PsiElement djangoEl: list) {
          if (djangoEl instanceof DjangoTagElementImpl) {
            // Three naming attempts in order: the tag defining a referenced variable, the
            // expression variable, then the tag's own name.
            String name = getPrefixTag(djangoEl);
            if (name == null) {
              name = DjangoTemplatePsiUtil.getDjangoExpressionVariable((DjangoTagElementImpl)djangoEl);
            }
            if (name == null) {
              name = DjangoTemplateUtil.getTagName((DjangoTagElementImpl)djangoEl);
            }
            if (name != null) {
              // Returns the outer-language element rather than the tag, so the caller's sibling
              // lookup starts after the whole injection.
              return Pair.create(name, el);
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public static String getPrefixTag(PsiElement element) {
    // Uses only the first variable reference found; it is resolved to its definition, and the name
    // of the tag containing that definition is returned, or null at any missing step.
    final Jinja2VariableReferenceImpl ref = (Jinja2VariableReferenceImpl)PsiTreeUtil.findChildOfType(element, Jinja2VariableReferenceImpl.class);
    if (ref != null && ref.getReference() != null) {
      final PsiElement el = ref.getReference().resolve();
      if (el != null) {
        final DjangoTagElementImpl tag = (DjangoTagElementImpl)PsiTreeUtil.getParentOfType(el, DjangoTagElementImpl.class);
        if (tag != null) {
          return DjangoTemplateUtil.getTagName(tag);
        }
      }
    }
    return null;
  }
}
