package com.jetbrains.django.lang.template.ref;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.ref.DjangoLoadTagReferenceProvider;
import com.jetbrains.django.ref.DjangoNamedExpressionReferenceProvider;
import com.jetbrains.django.ref.url.arguments.UrlArgumentsProvider;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;

/**
 * The references of Django template PSI that come from providers: {@code {% load %}} libraries and the names loaded
 * from them, names imported by {@code {% from ... import %}}, the view path of {@code {% url %}} (its modules and
 * folders, and the view) and the arguments of {@code {% url %}}.
 */
public class DjangoTemplateReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2LoadTag.class), new DjangoLoadTagReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2NamedExpressionImpl.class), new DjangoNamedExpressionReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2MemberNameImpl.class), new DjangoTemplateFileReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2MemberExpressionImpl.class), new DjangoTemplateViewMethodReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(Jinja2UrlArgument.class), UrlArgumentsProvider.INSTANCE);
  }
}
