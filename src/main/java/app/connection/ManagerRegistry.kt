package app.connection

import androidx.collection.f_2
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
    private val downloadManagers = f_2<ManualDownloadManager>()
    private val noteManagers = f_2<NoteManager>()
    private val fileManagers = f_2<FileAccessManager>()
    private var screenLockEnabled = false

    @JvmStatic
    fun getFileAccessManager(uid: Long): FileAccessManager  {

        // The unlocked check avoids locking once a manager exists. The recheck inside the lock
        // keeps two threads from both creating one for the same uid.
        if(fileManagers.h(uid) == null){
            synchronized(fileManagers) {
                if(fileManagers.h(uid) == null) {
                    fileManagers.n(uid, FileAccessManager(uid))
                }
            }
        }
        return fileManagers.h(uid)!!
    }

    @JvmStatic
    fun release(uid: Long) {
        // Each manager is cleaned up before its entry is removed.
        downloadManagers.h(uid)?.clearAll()
        downloadManagers.q(uid)
        noteManagers.h(uid)?.refreshSync()
        noteManagers.q(uid)
        // When no accounts remain, the DEFAULT_UID notes are refreshed, through a new
        // OfflineNoteStore if no manager is registered for it.
        if (UserAccountManager.getInstance().getAccountCount()==0){
            noteManagers.h(DEFAULT_UID)?.refreshSync() ?:OfflineNoteStore(DEFAULT_UID).refreshSync()
            noteManagers.q(uid)
        }

        fileManagers.h(uid)?.release()
        fileManagers.q(uid)
    }

    @JvmStatic
    fun getManualDownloadManager(uid: Long): ManualDownloadManager {
        if (downloadManagers.h(uid) == null) {
            synchronized(downloadManagers) {
                if (downloadManagers.h(uid) == null) {
                    downloadManagers.n(uid, ManualDownloadManager(uid))
                }
            }
        }
        return downloadManagers.h(uid)!!
    }


    @JvmStatic
    fun getNotebookManager(uid: Long): NoteManager {
        if (noteManagers.h(uid) == null) {
            synchronized(noteManagers) {
                if (noteManagers.h(uid) == null) {
                    // DEFAULT_UID gets an OfflineNotebook. Every other uid gets a NoteManager.
                    if(uid == DEFAULT_UID){
                        noteManagers.n(uid, OfflineNotebook(uid))
                    }else{
                        noteManagers.n(uid, NoteManager(uid))
                    }
                }
            }
        }
        return noteManagers.h(uid)!!
    }

    fun isScreenLocked(): Boolean {
        LogUtils.d("AppLogicManager", "tishen : " + ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode())
        return ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode()
    }

    fun setScreenLocked(locked: Boolean) {
        screenLockEnabled = locked
    }

    fun addListener(listener: ConnectionListener) {

    }

    const val DEFAULT_UID: Long = 1
}
