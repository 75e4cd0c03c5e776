// Stand-in for the IDE host's CodeStyleSettings: the code style a formatter follows (defaults only).
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
}
