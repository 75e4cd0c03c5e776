// Stand-in for the cucumber plug-in's AbstractCucumberExtension: the base of step extensions.
package org.jetbrains.plugins.cucumber.steps;

import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;

public abstract class AbstractCucumberExtension implements CucumberJvmExtensionPoint {
}
