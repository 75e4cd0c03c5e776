// Stand-in for the IDE host's SettingsEditorFragment: one part of a fragmented settings editor (a component with its
// reset and apply, shown while selected).
package com.intellij.execution.ui;

import java.util.function.BiConsumer;
import java.util.function.Predicate;
import javax.swing.JComponent;

public class SettingsEditorFragment<Settings, C extends JComponent> {
  private final String myId;
  private final String myName;
  private final C myComponent;
  private final BiConsumer<Settings, C> myReset;
  private final BiConsumer<Settings, C> myApply;
  private final Predicate<Settings> myInitialSelection;
  private boolean mySelected = true;

  /**
   * The group and type are dropped here, while the IDE's fragment keeps both.
   */
  public SettingsEditorFragment(String id, String name, String group, C component, SettingsEditorFragmentType type,
                                BiConsumer<Settings, C> reset, BiConsumer<Settings, C> apply, Predicate<Settings> initialSelection) {
    myId = id;
    myName = name;
    myComponent = component;
    myReset = reset;
    myApply = apply;
    myInitialSelection = initialSelection;
  }

  public static <S> SettingsEditorFragment<S, TagButton> createTag(String id, String name, String group,
                                                                  Predicate<S> getter, BiConsumer<S, Boolean> setter) {
    SettingsEditorFragment<S, TagButton>[] self = new SettingsEditorFragment[1];
    self[0] = new SettingsEditorFragment<>(id, name, group, new TagButton(), SettingsEditorFragmentType.EDITOR,
                                           (s, c) -> self[0].setSelected(getter.test(s)),
                                           (s, c) -> setter.accept(s, self[0].isSelected()), getter);
    return self[0];
  }

  public String getId() { return myId; }

  public String getName() { return myName; }

  public C component() { return myComponent; }

  public boolean isSelected() { return mySelected; }

  public void setSelected(boolean selected) {
    mySelected = selected;
    myComponent.setVisible(selected);
  }

  /**
   * Both hint setters do nothing here; the IDE's fragment keeps the text to show.
   */
  public void setHint(String hint) {
  }

  public void setActionHint(String hint) {
  }

  public void resetFrom(Settings settings) {
    setSelected(myInitialSelection.test(settings));
    myReset.accept(settings, myComponent);
  }

  public void applyTo(Settings settings) {
    myApply.accept(settings, myComponent);
  }
}
