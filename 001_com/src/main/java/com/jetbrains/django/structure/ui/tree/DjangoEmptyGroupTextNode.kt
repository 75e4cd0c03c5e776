/*
 * A leaf tree node stands in for a component group that has nothing to list. It has no children
 * and shows only that group's empty-group message, in gray.
 */
package com.jetbrains.django.structure.ui.tree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.django.structure.data.DjangoComponentGroup

class DjangoEmptyGroupTextNode(project: Project, componentGroup: DjangoComponentGroup<*>) :
        AbstractTreeNode<DjangoComponentGroup<*>>(project, componentGroup) {
    override fun getChildren(): List<AbstractTreeNode<*>> {
        return emptyList()
    }

    override fun update(presentation: PresentationData) {
        // The wording comes from the wrapped group itself, so each kind of group supplies its own
        // message.
        presentation.addText(value.emptyGroupInfoText, SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
}
