package com.jetbrains.jinja2.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * How a closing tag names the tag it closes, and which closing tag a tag gets: the rule tag pairs, their brace
 * matching and the end-tag completion rest on.
 */
class ClosingTagRulesTest {
  @Test
  void closingTagsPairWithTheirOpeningTags() {
    // The "end" prefix is stripped, together with an underscore right after it. A bare "end"
    // closes nothing and gives null.
    assertEquals("block", JinjaClosingTagTools.getOpeningByClosing("endblock"));
    assertEquals("my_tag", JinjaClosingTagTools.getOpeningByClosing("end_my_tag"));
    assertNull(JinjaClosingTagTools.getOpeningByClosing("end"));
    // "for" gets "endfor", while "my_tag", which holds an underscore, gets "end_my_tag".
    assertEquals("endfor", JinjaClosingTagTools.suggestClosingTag("for"));
    assertEquals("end_my_tag", JinjaClosingTagTools.suggestClosingTag("my_tag"));
  }
}
