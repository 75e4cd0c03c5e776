/*
 * Defines Mako as a Python template dialect and keeps the set of annotator classes that check Mako
 * files. The single instance registers five annotators when it is built, and callers reach that
 * same set through getAnnotators.
 */
package com.jetbrains.mako;

import com.jetbrains.mako.validation.MakoAnnotator;
import com.jetbrains.mako.validation.MakoCallArgumentsAnnotator;
import com.jetbrains.mako.validation.MakoCodeBlockAnnotator;
import com.jetbrains.mako.validation.MakoCommentAnnotator;
import com.jetbrains.mako.validation.MakoHighlightingAnnotator;
import com.jetbrains.mako.validation.MakoUnresolvedTemplateAnnotator;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

public final class MakoLanguage extends PythonTemplateLanguage {

  public static final MakoLanguage INSTANCE = new MakoLanguage();

  /**
   * The set is copy-on-write, so iterating it sees a snapshot while other code adds entries, and
   * adding a class already present does nothing.
   */
  private final Set<Class<? extends MakoAnnotator>> myAnnotators = new CopyOnWriteArraySet<>();

  private MakoLanguage() {
    super("Mako");
    myAnnotators.add(MakoCommentAnnotator.class);
    myAnnotators.add(MakoCodeBlockAnnotator.class);
    myAnnotators.add(MakoHighlightingAnnotator.class);
    myAnnotators.add(MakoUnresolvedTemplateAnnotator.class);
    myAnnotators.add(MakoCallArgumentsAnnotator.class);
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Mako";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(@NotNull String text) {
    // Any text containing "<%", the opening of a Mako tag, counts, even when it only appears
    // inside plain text.
    return text.contains("<%");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Mako template file";
  }

  @Override
  public MakoFileType getAssociatedFileType() {
    return MakoFileType.INSTANCE;
  }

  /**
   * Returns the live set, not a copy, so any change a caller makes is seen by every later user.
   */
  public Set<Class<? extends MakoAnnotator>> getAnnotators() {
    return myAnnotators;
  }
}
