package com.jetbrains.django.lang.template;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

/**
 * Makes Django template PSI from text (for quick fixes and renames): elements are parsed in a throwaway template.
 */
public class DjangoTemplateElementGenerator {
  private final Project myProject;

  public DjangoTemplateElementGenerator(Project project) {
    myProject = project;
  }

  public static DjangoTemplateElementGenerator getInstance(Project project) {
    // One instance per project, obtained as a project service.
    return project.getService(DjangoTemplateElementGenerator.class);
  }

  public PsiFile createTempFile(String contents) {
    // The name takes the Django template extension so the text is parsed as a template. The file
    // exists in memory only.
    return PsiFileFactory.getInstance(myProject)
      .createFileFromText("temp." + DjangoTemplateFileType.INSTANCE.getDefaultExtension(), DjangoTemplateLanguage.INSTANCE, contents);
  }

  /** The tag {@code {% name content %}}; blank content gives the bare tag. */
  public PsiElement createTag(String name, String content) {
    // Blank content drops the extra space, giving a bare "{% name %}". For example, ("load",
    // "static") gives "{% load static %}".
    PsiFile root = createTempFile(StringUtil.isEmptyOrSpaces(content) ? "{% " + name + " %}" : "{% " + name + " " + content + " %}");
    // Null when the text does not parse into a tag.
    return PsiTreeUtil.findChildOfType(root, DjangoTagElementImpl.class);
  }

  /** The string literal of the given quoted text. */
  public com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl createStringLiteral(String quotedText) {
    // The text must carry its own quotes, such as "'base.html'". Placed after include, it parses
    // as a string literal.
    return PsiTreeUtil.findChildOfType(createTempFile("{% include " + quotedText + " %}"),
                                       com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl.class);
  }

  /** The member name of a view path in a {@code {% url %}} tag. */
  public static PsiElement createMember(String fullName, Project project) {
    // The path is parsed as the view path of a url tag, such as "app.views.index".
    return PsiTreeUtil.findChildOfType(getInstance(project).createTag("url", fullName),
                                       com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl.class);
  }

  /** The member expression of the given dotted text, such as {@code page_obj.has_next}. */
  public com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl createMemberExpression(String text) {
    // Wrapped in {{ }} so the text parses as an expression.
    return PsiTreeUtil.findChildOfType(createTempFile("{{ " + text + " }}"),
                                       com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl.class);
  }
}
