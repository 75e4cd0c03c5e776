// Stand-in for the IDE host's CodeStyleSettings: a project's code style (no options are read here).
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
}
