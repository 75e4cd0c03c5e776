/*
 * Reads the commenters registered for Django and Jinja2 templates from the platform's language
 * registry. It checks their line and block delimiters, and how Django's custom uncommenter finds
 * comment/endcomment pairs in plain text.
 */
package com.jetbrains.jinja2.template;

import com.intellij.codeInsight.generation.CommenterWithLineSuffix;
import com.intellij.lang.Commenter;
import com.intellij.lang.CustomUncommenter;
import com.intellij.lang.LanguageCommenters;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The registered commenters: {# #} line comments, and Django's {% comment %} blocks found again for uncommenting.
 */
class TemplateCommenterTest {
  @Test
  void djangoBlockCommentsAreFoundForUncommenting() {
    // Called only for its effect before the registry is read; the result is unused.
    HostFixture.project();
    // The cast assumes the commenter registered for Django also implements CustomUncommenter.
    CustomUncommenter uncommenter = (CustomUncommenter)LanguageCommenters.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE);
    String text = "a{% comment %}\nb{% endcomment %}c{% comment x %}d{%endcomment%}";
    // the widest range reaches from the first opener to the last closer; each pair is deleted on its own, the
    // opener with its line break
    assertEquals("(1,63)", uncommenter.findMaximumCommentedRange(text).toString());
    // Offsets are half-open. "{% comment %}" spans 1 to 14 and the newline sits at 14, so the
    // opener range is (1,15). "b" is at 15, and the 16-character closer spans (16,32). The closer
    // without inner spaces, "{%endcomment%}", is matched too, as (49,63).
    assertEquals("[<(1,15),(16,32)>, <(33,48),(49,63)>]", String.valueOf(uncommenter.getCommentRangesToDelete(text)));
    // An opener with no closer yields no range at all.
    assertNull(uncommenter.findMaximumCommentedRange("{% comment %} no end"));
  }

  @Test
  void lineCommentsHaveASuffix() {
    HostFixture.project();
    Commenter django = LanguageCommenters.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE);
    Commenter jinja2 = LanguageCommenters.INSTANCE.forLanguage(Jinja2Language.INSTANCE);
    // Django uses {# #} for line comments but the comment tag pair for block comments.
    assertEquals(List.of("{#", "#}", "{% comment %}", "{% endcomment %}"),
                 List.of(django.getLineCommentPrefix(), ((CommenterWithLineSuffix)django).getLineCommentSuffix(),
                         django.getBlockCommentPrefix(), django.getBlockCommentSuffix()));
    // Jinja2 uses {# #} for both line and block comments.
    assertEquals(List.of("{#", "#}", "{#", "#}"),
                 List.of(jinja2.getLineCommentPrefix(), ((CommenterWithLineSuffix)jinja2).getLineCommentSuffix(),
                         jinja2.getBlockCommentPrefix(), jinja2.getBlockCommentSuffix()));
  }
}
