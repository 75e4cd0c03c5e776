package com.jetbrains.django.lang.template.ref;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.psi.xml.XmlAttributeValue;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.ref.DjangoLoadTagReferenceProvider;
import com.jetbrains.django.ref.DjangoNamedExpressionReferenceProvider;
import com.jetbrains.django.ref.DjangoUrlViewProvider;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.django.ref.url.arguments.UrlArgumentsProvider;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;

/**
 * The references of Django template PSI that come from providers: {@code {% load %}} libraries and the names loaded
 * from them, names imported by {@code {% from ... import %}}, the view path of {@code {% url %}} (its modules and
 * folders, and the view), the quoted view name of {@code {% url 'name' %}} and the arguments of {@code {% url %}};
 * template variables and their {@code .member}s; static file paths after a {@code {% static %}} prefix in HTML attribute
 * values.
 */
public class DjangoTemplateReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2LoadTag.class), new DjangoLoadTagReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2NamedExpressionImpl.class), new DjangoNamedExpressionReferenceProvider());
    // Member names get file references here and member references from the provider further down.
    // Both registrations apply to the same element.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2MemberNameImpl.class), new DjangoTemplateFileReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2MemberExpressionImpl.class), new DjangoTemplateViewMethodReferenceProvider());
    // The url argument and view-name providers are shared instances.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2UrlArgument.class), UrlArgumentsProvider.INSTANCE);
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(DjangoStringLiteralImpl.class), DjangoUrlViewProvider.INSTANCE);
    // Every XML attribute value is offered. The provider keeps only values holding a static file
    // path after a {% static %} prefix.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(XmlAttributeValue.class), new DjangoStaticReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2VariableReferenceImpl.class), new PsiReferenceProvider() {
      @Override
      public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        // Each template variable gets exactly one reference.
        return new PsiReference[]{new VariableReference(element)};
      }
    });
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2MemberNameImpl.class), new PsiReferenceProvider() {
      @Override
      public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        // A member after a dot in an expression; the dotted names of {% url %} and {% load %} are paths, not members.
        PsiElement dot = element.getPrevSibling();
        // Names not after a dot, such as the first name of an expression, get no member reference.
        // The same holds for any name inside a url or load tag.
        if (dot == null || !".".equals(dot.getText()) || PsiTreeUtil.getParentOfType(element, Jinja2UrlTag.class, Jinja2LoadTag.class) != null) {
          return PsiReference.EMPTY_ARRAY;
        }
        // The cast holds because this provider is registered only for Jinja2MemberNameImpl.
        return new PsiReference[]{new DjangoQualifiedMemberReference((Jinja2MemberNameImpl)element)};
      }
    });
  }
}
