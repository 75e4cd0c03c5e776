package com.jetbrains.django.ref;

/**
 * What the segments of a dotted Django item path may resolve to besides packages and modules: functions, classes,
 * or files.
 */
public enum DjangoItemFilter {
  /**
   * The arguments, in order, allow functions, classes and files.
   */
  FUNCTIONS(true, false, true),
  CLASSES(false, true, true),
  CLASSES_AND_FUNCTIONS(true, true, true),
  FILES(false, false, true),
  /**
   * Only packages and modules: no functions, classes or files.
   */
  PACKAGES(false, false, false);

  private final boolean myFunctions;
  private final boolean myClasses;
  private final boolean myFiles;

  DjangoItemFilter(boolean functions, boolean classes, boolean files) {
    myFunctions = functions;
    myClasses = classes;
    myFiles = files;
  }

  public boolean shouldResolveFunctions() {
    return myFunctions;
  }

  public boolean shouldResolveClasses() {
    return myClasses;
  }

  public boolean shouldResolveFiles() {
    return myFiles;
  }
}
