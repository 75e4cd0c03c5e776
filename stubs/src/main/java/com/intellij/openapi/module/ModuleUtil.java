// Stand-in for the IDE host's ModuleUtil.
package com.intellij.openapi.module;

public class ModuleUtil extends ModuleUtilCore {
}
