/*
 * Parses Django template text with the platform file factory and checks the PSI that results:
 * which tag class each template tag turns into, and how a variable reference resolves to the for
 * tag that declares it. Both tests go through the parse helper, which forces the Django template
 * language, so what they see comes from the parser definition and node factory registered for that
 * language.
 */
package com.jetbrains.jinja2.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.tags.Jinja2ForTag;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Django templates through the registered parser definition and node factory: the PSI class each tag becomes, and the
 * template variable reference that resolves a name to the tag declaring it.
 */
class DjangoTemplatePsiTest {
  /**
   * Builds an in-memory file. Nothing touches disk, and the name only carries the extension.
   */
  private static PsiFile parse(String text) {
    return PsiFileFactory.getInstance(HostFixture.project()).createFileFromText("t.djhtml", DjangoTemplateLanguage.INSTANCE, text);
  }

  @Test
  void tagsBecomeTheirPsiClasses() {
    // There are six tags but only five expected names. The endfor closer produces no Jinja2Tag
    // entry of its own.
    PsiFile file = parse("{% extends 'base.html' %}{% load static %}{% for x in items %}{{ x.name|title }}{% endfor %}"
                         + "{% url 'home' pk=1 %}{% regroup people by gender as groups %}");
    List<String> tags = new ArrayList<>();
    // findChildrenOfType walks descendants in document order, so the list keeps the order the tags
    // have in the text.
    for (Jinja2Tag tag : PsiTreeUtil.findChildrenOfType(file, Jinja2Tag.class)) tags.add(tag.getClass().getSimpleName());
    assertEquals(List.of("Jinja2IncludeExtendsTag", "Jinja2LoadTag", "Jinja2ForTag", "Jinja2UrlTag", "Jinja2RegroupTag"), tags);
  }

  @Test
  void loopVariableResolvesInsideTheLoopOnly() {
    // The second {{ x }} comes after endfor, outside the loop.
    PsiFile file = parse("{% for x in items %}{{ x }}{% endfor %}{{ x }}");
    List<Jinja2VariableReferenceImpl> uses = new ArrayList<>();
    for (Jinja2VariableReferenceImpl ref : PsiTreeUtil.findChildrenOfType(file, Jinja2VariableReferenceImpl.class)) {
      // Filtering by name drops the reference to items. uses.get(0) is then the use inside the
      // loop and uses.get(1) the one after it.
      if ("x".equals(ref.getName())) uses.add(ref);
    }
    Jinja2ForTag loop = PsiTreeUtil.findChildOfType(file, Jinja2ForTag.class);
    PsiElement declaration = new VariableReference(uses.get(0)).resolve();
    // The declaration is the named expression for x inside the for tag.
    assertSame(PsiTreeUtil.findChildOfType(loop, Jinja2NamedExpressionImpl.class), declaration);
    // After endfor nothing declares x, so resolution gives null.
    assertNull(new VariableReference(uses.get(1)).resolve());
  }
}
