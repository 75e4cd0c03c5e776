// Stand-in for the host Python plug-in's PyNewProjectSettings: what the New Project dialog collects for a generator.
package com.jetbrains.python.newProject;

public class PyNewProjectSettings {
}
