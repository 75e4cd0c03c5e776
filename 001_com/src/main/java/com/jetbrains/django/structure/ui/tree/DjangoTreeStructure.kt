/*
 * Adapts the structure view's node tree to the platform's AbstractTreeStructure. A single root
 * built from the panel is kept for the object's lifetime. Parents and children are read straight
 * off AbstractTreeNode instances, so any other element has no parent and no children. Commit is a
 * no-op.
 */
package com.jetbrains.django.structure.ui.tree

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor
import com.jetbrains.django.structure.ui.DjangoStructureView

class DjangoTreeStructure(val panel: DjangoStructureView) : AbstractTreeStructure() {
    private val root: DjangoRootNode = DjangoRootNode(panel)

    override fun getRootElement(): Any {
        return root
    }

    override fun getParentElement(element: Any): Any? {
        if (element is AbstractTreeNode<*>) {
            return element.parent
        }
        return null
    }

    override fun hasSomethingToCommit(): Boolean {
        return false
    }

    override fun commit() {

    }

    override fun getChildElements(element: Any): Array<Any> {
        if (element !is AbstractTreeNode<*>) {
            return arrayOf()
        }
        return element.children.toTypedArray()
    }

    override fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*> {
        // Every element is taken to be a node that is its own descriptor; an element that is not a
        // NodeDescriptor throws ClassCastException here.
        return element as NodeDescriptor<*>
    }
}
