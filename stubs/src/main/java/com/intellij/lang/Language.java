// Stand-in for the IDE host's Language: only what this plug-in calls.
package com.intellij.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Language {
  private static final Map<String, Language> REGISTERED = new LinkedHashMap<>();
  public static final Language ANY = new Language("") {};

  private final Language myBaseLanguage;
  private final String myID;

  protected Language(String id) {
    this(null, id);
  }

  protected Language(Language baseLanguage, String id) {
    myBaseLanguage = baseLanguage;
    myID = id;
    synchronized (REGISTERED) {
      // A second language with the same ID is silently ignored here, keeping the first, while the
      // IDE throws on a duplicate ID.
      REGISTERED.putIfAbsent(id, this);
    }
  }

  public static Language findLanguageByID(String id) {
    synchronized (REGISTERED) {
      return id == null ? null : REGISTERED.get(id);
    }
  }

  public static Collection<Language> getRegisteredLanguages() {
    synchronized (REGISTERED) {
      return new ArrayList<>(REGISTERED.values());
    }
  }

  public String getID() {
    return myID;
  }

  public String getDisplayName() {
    return myID;
  }

  public com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
    // Always null here; the IDE finds the file type registered for this language.
    return null;
  }

  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.equals(another)) return true;
    }
    return false;
  }

  public List<Language> getDialects() {
    List<Language> result = new ArrayList<>();
    for (Language l : getRegisteredLanguages()) {
      if (l.getBaseLanguage() == this) result.add(l);
    }
    return result;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }

  public boolean is(Language another) {
    return this == another;
  }
}
