// Stand-in for the IDE host's LangDataKeys: only the keys this plug-in asks for.
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformCoreDataKeys {
}
