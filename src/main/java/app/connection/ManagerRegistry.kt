/*
 * Keeps one download manager, one note manager and one file-access manager per user id. Each is
 * created on its first request and dropped by release. Each of the three LongSparseArray maps is
 * read and written only while its own monitor is held, so a getter and release for the same kind
 * of manager never interleave. release goes through the maps one lock at a time and lets each
 * manager clean up before removing it. DEFAULT_UID is handled differently: it gets an offline
 * notebook.
 */
package app.connection

import androidx.collection.LongSparseArray
import com.im.common.filetransfer.manual.ManualDownloadManager
import com.im.common.media.file.fileupdownload.FileAccessManager
import com.im.main.CurrentUser
import com.im.notebook.Logic.NoteManager
import com.im.notebook.offline.OfflineNoteStore
import com.im.notebook.offline.OfflineNotebook
import com.im.setting.screenlock.ScreenLock
import com.im.user.uinfo.UserAccountManager
import com.zenlenix.utils.LogUtils

object ManagerRegistry {
    /**
     * All three maps are keyed by uid, and each map is also the monitor that guards it.
     */
    private val downloadManagers = LongSparseArray<ManualDownloadManager>()
    private val noteManagers = LongSparseArray<NoteManager>()
    private val fileManagers = LongSparseArray<FileAccessManager>()
    private var screenLockEnabled = false

    @JvmStatic
    fun getFileAccessManager(uid: Long): FileAccessManager  {

        // Every read and write happens inside the lock, since the sparse array is not
        // thread-safe. This also keeps two threads from both creating one for the same uid.
        synchronized(fileManagers) {
            if(fileManagers.get(uid) == null) {
                fileManagers.put(uid, FileAccessManager(uid))
            }
            // The !! cannot fail, because the entry was just checked or stored under the same
            // lock.
            return fileManagers.get(uid)!!
        }
    }

    @JvmStatic
    fun release(uid: Long) {
        // Each manager gets its cleanup call before it is removed, so a later getter for this uid
        // builds a new instance.
        synchronized(downloadManagers) {
            downloadManagers.get(uid)?.cleanUp()
            downloadManagers.remove(uid)
        }
        synchronized(noteManagers) {
            noteManagers.get(uid)?.refreshSync()
            noteManagers.remove(uid)
            // Once no accounts remain, the DEFAULT_UID notebook is refreshed if one is registered;
            // otherwise deleteAllNotes runs on a new OfflineNoteStore for DEFAULT_UID.
            if (UserAccountManager.getInstance().getAccountCount()==0){
                noteManagers.get(DEFAULT_UID)?.refreshSync() ?:OfflineNoteStore(DEFAULT_UID).deleteAllNotes()
                noteManagers.remove(uid)
            }
        }

        synchronized(fileManagers) {
            fileManagers.get(uid)?.release()
            fileManagers.remove(uid)
        }
    }

    @JvmStatic
    fun getManualDownloadManager(uid: Long): ManualDownloadManager {
        synchronized(downloadManagers) {
            if (downloadManagers.get(uid) == null) {
                downloadManagers.put(uid, ManualDownloadManager(uid))
            }
            return downloadManagers.get(uid)!!
        }
    }


    @JvmStatic
    fun getNotebookManager(uid: Long): NoteManager {
        synchronized(noteManagers) {
            if (noteManagers.get(uid) == null) {
                // Example: uid 1 (DEFAULT_UID) gets an OfflineNotebook and uid 42 gets a
                // NoteManager, and both are stored in the same NoteManager map.
                if(uid == DEFAULT_UID){
                    noteManagers.put(uid, OfflineNotebook(uid))
                }else{
                    noteManagers.put(uid, NoteManager(uid))
                }
            }
            return noteManagers.get(uid)!!
        }
    }

    fun isScreenLocked(): Boolean {
        LogUtils.d("AppLogicManager", "tishen : " + ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode)
        // The incognito flag is read anew from the current user's ScreenLock on every call.
        return ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode
    }

    fun setScreenLocked(locked: Boolean) {
        screenLockEnabled = locked
    }

    fun addListener(listener: ConnectionListener) {

    }

    const val DEFAULT_UID: Long = 1
}
