package com.jetbrains.jinja2.template;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Template PSI made from text by the registered generator service, as renames use it.
 */
class Jinja2TemplateElementGeneratorTest {
  @Test
  void namesAreMadeAsTheirTemplateElements() {
    Jinja2TemplateElementGenerator generator = Jinja2TemplateElementGenerator.Companion.getInstance(HostFixture.project());
    assertEquals("DjangoMemberName:view_name", generator.createMemberName("view_name").toString());
    assertEquals("DjangoVariableReference:user", generator.createVariableReference("user").toString());
    assertEquals("upper", generator.createFilterName("upper").getText());
    // The loop variable, found by a fixed path through the parsed for tag.
    assertEquals("book", generator.createNameIdentifier("book").getText());
    // A tag name renamed through its PSI is one the generator made.
    Jinja2TagNameImpl tagName = generator.createTagName("cache");
    assertEquals("endcache", ((Jinja2TagNameImpl)tagName.setName("endcache")).getTagName());
    PsiFile file = HostFixture.parse("page.jinja2", "{% cache 5 %}x{% endcache %}");
    PsiTreeUtil.findChildOfType(file, Jinja2TagNameImpl.class).setName("spaceless");
    assertEquals("{% spaceless 5 %}x{% endcache %}", file.getText());
  }
}
