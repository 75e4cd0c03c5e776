// Stand-in for the IDE host's NotificationType.
package com.intellij.notification;

public enum NotificationType { INFORMATION, WARNING, ERROR }
