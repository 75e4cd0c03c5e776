/*
 * Offers one Flask project template to the IDE's new-project wizard, filed under the Python group.
 */
package com.jetbrains.flask.project;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlaskProjectTemplatesFactory extends ProjectTemplatesFactory {
    @Override

    public @NotNull String[] getGroups() {
        return new String[] {"Python"};
    }

    @Override
    public @NotNull ProjectTemplate[] createTemplates(@Nullable String s, WizardContext wizardContext) {
        // The group argument is ignored, so every call returns the same one-element array holding
        // a newly built template.
        return new ProjectTemplate[] {new FlaskProjectTemplate()};
    }
}
