/*
 * A singleton Python template language for Web2Py views, shown as "Web2Py template file" and tied
 * to the Web2Py file type.
 */
package com.jetbrains.web2py.templates;

import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;

import org.jetbrains.annotations.NotNull;

public final class Web2PyLanguage extends PythonTemplateLanguage {
  public static final Web2PyLanguage INSTANCE = new Web2PyLanguage();

  private Web2PyLanguage() {
    super("Web2Py");
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Web2Py";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(@NotNull String content) {
    // Content counts for this language when "{{=" appears anywhere in it, as in "<p>{{=x}}</p>".
    return content.contains("{{=");
  }

  @NotNull
  public String getDisplayName() {
    return "Web2Py template file";
  }

  @Override
  public Web2PyFileType getAssociatedFileType() {
    return Web2PyFileType.INSTANCE;
  }
}
