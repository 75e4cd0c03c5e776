// Stand-in for the IDE host's NotificationType: how a notification looks.
package com.intellij.notification;

public enum NotificationType { INFORMATION, WARNING, ERROR }
