// Stand-in for the IDE host's ModuleRootEvent: a change of the modules' roots or SDKs.
package com.intellij.openapi.roots;

public class ModuleRootEvent {
}
