// Stand-in for the IDE host's NonDefaultProjectConfigurable: marks a page not offered for the default project.
package com.intellij.openapi.options;

public interface NonDefaultProjectConfigurable {
}
