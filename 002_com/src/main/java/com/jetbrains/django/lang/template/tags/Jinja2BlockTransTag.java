package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.intellij.lang.ASTNode;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The blocktrans tag. Its variable handling comes from VariableDeclaringTagBase.
 */
public class Jinja2BlockTransTag extends VariableDeclaringTagBase {

  /**
   * A keyword is put into createPatternForKeyword's pattern unescaped, so it must be a plain word
   * like these two.
   */
  public static final String TRIMMED_KEYWORD = "trimmed";
  public static final String AS_VAR_KEYWORD = "asvar";

  /**
   * Pattern matching text that contains the keyword as a separate word after whitespace,
   * e.g. "xxx trimmed"
   *
   * @param keyword keyword for matcher
   */
  @NotNull
  public static Pattern createPatternForKeyword(@NotNull final String keyword) {
    // The keyword needs whitespace before it, and whitespace or the end after it: "x trimmed"
    // matches, "trimmed" and "x trimmedx" do not.
    return Pattern.compile(String.format(".*\\s%s(\\s.*|$)", keyword));
  }

  public Jinja2BlockTransTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "Jinja2BlockTransTag";
  }
}
