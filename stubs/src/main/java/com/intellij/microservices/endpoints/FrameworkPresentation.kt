// Stand-in for the IDE host's FrameworkPresentation (microservices plug-in): a framework's id, title and icon.
package com.intellij.microservices.endpoints

import javax.swing.Icon

data class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)
