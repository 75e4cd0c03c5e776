/*
 * Raises virtual file system events for Jupyter remote files on three channels. The first is a
 * private EventDispatcher of legacy VirtualFileListeners, the second the platform VFS_CHANGES bulk
 * topic, and the third the Jupyter-specific JupyterVFileEvent.TOPIC. Local deletes and renames
 * wrap a caller-supplied handler: before-events fire, then the handler makes the change, then
 * after-events fire, and the caller must already hold write access. Local creation takes the write
 * action itself. Server-side and upload events go only to the Jupyter topic.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.vfs.VirtualFile.PROP_NAME
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.EventDispatcher
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

internal class JupyterRemoteVfsEventDispatcher {
    /**
     * Holds only listeners registered through addVirtualFileListener, not message bus subscribers.
     */
    private val legacyEvents = EventDispatcher.create(VirtualFileListener::class.java)

    /**
     * Re-fetched on every access and called directly with an event; syncPublisher delivers to
     * subscribers on the calling thread before returning.
     */
    private val busPublisher
        get() = ApplicationManager.getApplication().messageBus.syncPublisher(JupyterVFileEvent.TOPIC)

    /**
     * Drops every legacy listener; message bus subscriptions are untouched.
     */
    fun clear() {
        for (listener in legacyEvents.listeners) {
            legacyEvents.removeListener(listener)
        }
    }

    fun fireFileCreatedLocally(requestor: Any?, file: JupyterRemoteVirtualFile) {
        // Files without a parent are authority roots and are announced through the Jupyter topic only
        val (newStyleEvent, jupyterEvent) = if (file.jupyterRemoteParent != null) {
            // Only non-root files get a bulk create event, built from the parent and the file's
            // current name and directory flag.
            VFileCreateEvent(
                requestor,
                file.jupyterRemoteParent,
                file.name,
                file.isDirectory,
                null,
                null,
                null,
            ) to null
        }
        else {
            null to JupyterVFileEvent.AuthorityCreated(file)
        }

        val messageBus = ApplicationManager.getApplication().messageBus
        val publisher = messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)

        // Inside one write action the order is bulk before, then legacy fileCreated, then bulk
        // after; for a root only the legacy event fires here, with a null parent.
        runWriteAction {
            newStyleEvent?.let {
                publisher.before(listOf(it))
            }

            legacyEvents.multicaster.fileCreated(
                VirtualFileEvent(
                    null,
                    file,
                    file.parent,
                    0,
                    0,
                ),
            )

            newStyleEvent?.let {
                publisher.after(listOf(it))
            }
        }

        // A root's Jupyter event is published after the write action has finished, not inside it.
        jupyterEvent?.let { busPublisher(it) }
    }

    /**
     * Jupyter topic only; no write action is taken.
     */
    fun fireFileCreatedRemotely(file: JupyterRemoteVirtualFile) {
        busPublisher(JupyterVFileEvent.CreatedOnServer(file))
    }

    /**
     * If handler throws, neither after-event is sent, and listeners are left with only the
     * before-events; the handler's result is discarded.
     */
    fun <T> withFileDeletedLocallyEvent(requestor: Any?, file: JupyterRemoteVirtualFile, handler: () -> T) {
        ApplicationManager.getApplication().assertWriteAccessAllowed()

        legacyEvents.multicaster.beforeFileDeletion(
            VirtualFileEvent(
                requestor,
                file,
                file.parent,
                0,
                0
            )
        )

        ApplicationManager.getApplication().messageBus
            .syncPublisher(VirtualFileManager.VFS_CHANGES)
            .before(listOf(VFileDeleteEvent(requestor, file)))

        // The deletion itself happens here, between the before and after notifications.
        handler()

        legacyEvents.multicaster.fileDeleted(
            VirtualFileEvent(
                requestor,
                file,
                file.parent,
                0,
                0,
            )
        )

        ApplicationManager.getApplication().messageBus
            .syncPublisher(VirtualFileManager.VFS_CHANGES)
            .after(listOf(VFileDeleteEvent(requestor, file)))
    }

    /**
     * The file is identified only by path, since no local VirtualFile may exist for it.
     */
    fun fireFileDeletedRemotely(path: JupyterRemotePath) {
        busPublisher(JupyterVFileEvent.DeletedOnServer(path))
    }

    /**
     * Same before, handler, after pattern as deletion; one event object per channel is reused for
     * both phases.
     */
    fun <T> withFileRenamedLocallyEvent(requestor: Any?, file: JupyterRemoteVirtualFile, newName: String, handler: () -> T) {
        ApplicationManager.getApplication().assertWriteAccessAllowed()

        // Read before handler runs, because getName derives from remotePath, which the rename may
        // change; renaming "a.ipynb" to "b.ipynb" yields oldName "a.ipynb".
        val oldName = file.name
        val legacyEvent = VirtualFilePropertyEvent(requestor, file, PROP_NAME, oldName, newName)
        val event = VFilePropertyChangeEvent(requestor, file, PROP_NAME, oldName, newName)

        legacyEvents.multicaster.beforePropertyChange(legacyEvent)
        ApplicationManager.getApplication().messageBus
            .syncPublisher(VirtualFileManager.VFS_CHANGES)
            .before(listOf(event))

        handler()

        legacyEvents.multicaster.propertyChanged(legacyEvent)
        ApplicationManager.getApplication().messageBus
            .syncPublisher(VirtualFileManager.VFS_CHANGES)
            .after(listOf(event))
    }

    /**
     * Unlike fireFileCreatedLocally with a root, this skips the write action and legacy listeners.
     */
    fun fireAuthorityCreated(file: JupyterRemoteVirtualFile) {
        busPublisher(JupyterVFileEvent.AuthorityCreated(file))
    }

    fun fireFileUploadQueued(path: JupyterRemotePath) {
        busPublisher(JupyterVFileEvent.UploadQueued(path))
    }

    fun fireFileUploadFinished(path: JupyterRemotePath) {
        busPublisher(JupyterVFileEvent.UploadFinished(path))
    }

    fun removeVirtualFileListener(listener: VirtualFileListener) {
        legacyEvents.removeListener(listener)
    }

    fun addVirtualFileListener(listener: VirtualFileListener) {
        legacyEvents.addListener(listener)
    }
}
