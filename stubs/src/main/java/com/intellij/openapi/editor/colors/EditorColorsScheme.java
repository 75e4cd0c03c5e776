// Stand-in for the IDE host's EditorColorsScheme: the colour scheme an editor highlighter is made for.
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
}
