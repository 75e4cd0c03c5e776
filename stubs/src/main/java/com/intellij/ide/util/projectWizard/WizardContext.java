// Stand-in for the IDE host's WizardContext: what the New Project wizard has collected so far.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.projectRoots.Sdk;

public class WizardContext {
  private Sdk myProjectJdk;

  public Sdk getProjectJdk() {
    return myProjectJdk;
  }

  public void setProjectJdk(Sdk sdk) {
    myProjectJdk = sdk;
  }
}
