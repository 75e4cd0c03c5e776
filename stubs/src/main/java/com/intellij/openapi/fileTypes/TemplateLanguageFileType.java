// Stand-in for the IDE host's TemplateLanguageFileType: marks the file type of a template language.
package com.intellij.openapi.fileTypes;

public interface TemplateLanguageFileType {
}
