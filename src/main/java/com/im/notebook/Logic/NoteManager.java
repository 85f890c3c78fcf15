/*
 * Keeps one user's note tree in two in-memory maps keyed by local id, one for notes and one for
 * notebooks, roots and folders, backed by rows in the local database and kept in step with the
 * server in both directions. Server node lists are fetched page by page, applied row by row, and
 * cached models are linked to their parent notebooks. Local edits are recorded as numbered action
 * flags on each model, persisted, and then pushed by syncToServer, which runs blocking request
 * calls on a shared four-thread executor. Most public entry points post their work to one shared
 * handler thread, so those steps run one after another. A counter folds repeated sync requests
 * into at most one extra run. Search, pinning, per-note key caching for locked notes and key
 * upload to other devices build on the same caches.
 */
package com.im.notebook.Logic;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.database.RowNote;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.ToastUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.im.notebook.dbutil.NoteDbOperator;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.model.NoteGroup;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.webcom.WebUtil;
import com.im.setting.manager.SettingManager;

import listener.FinishListener;
import app.notebook.listener.NoteQueryListener;
import app.notebook.listener.ProgressListener;
import app.notebook.listener.SyncCallback;

import im.DeviceMessage;
import im.DummyNode;
import im.NodeRoot;
import im.Note;
import im.NoteNode;
import im.Notebook;
import im.SecureKey;
import im.SecureKeys;
import im.note.CreateNodeIDResp;
import im.note.CreateNoteNodeResp;
import im.note.DeleteNoteNodesReq;
import im.note.ListNoteNodesResp;
import im.note.MoveNoteNodeResp;
import im.note.UpdateNoteResp;
import im.note.UpdateNoteRootResp;
import im.note.UpdateNotebookResp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.whispersystems.libsignal.util.ByteUtil;

/**
 * One instance serves one user id. Every request, preference and database call it makes is scoped
 * to that id, while the worker handler and update executor below are static and shared by every
 * instance.
 */
public class NoteManager {
    final protected String tag = getClass().getSimpleName();
    final protected long userId;
    /**
     * Cached note keys by local id. The map can hold null values: removePassword stores null, and
     * hasKey then reports false just as for a missing entry.
     */
    final private Map<String, byte[]> keyCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set by initDao from the constructor. It is protected so that a subclass can supply a
     * different database operator by overriding initDao.
     */
    protected NoteDbOperator noteDao;
    /**
     * At most one search is pending or running: scheduleSearch cancels the previous task before it
     * posts a new one.
     */
    private SearchTask searchTask;
    /**
     * Set to true by loadAllNotes after it reads every undeleted row. clearCaches sets it back to
     * false, so the next search or fetchNoteAsync reads the database again.
     */
    private volatile boolean loaded = false;

    // notes (position 1) keyed by local id
    private final ConcurrentHashMap<String, NoteModel> noteModels = new ConcurrentHashMap<>(64);
    // notebooks, roots and folders keyed by local id
    private final ConcurrentHashMap<String, NoteModel> notebookModels = new ConcurrentHashMap<>(64);
    /**
     * Told about the result of each server load: onSyncStart when the fetch succeeded, onSyncEnd
     * when it failed. clearCaches empties this queue.
     */
    private final ConcurrentLinkedQueue<SyncCallback> observers = new ConcurrentLinkedQueue<>();
    /**
     * A single instance, so scheduleRefresh and cancelPendingLoad can remove an earlier posting of
     * it by identity.
     */
    private final Runnable clearCacheRunnable = () -> {
        resetCaches();
    };
    /**
     * Taken with tryLock, so a second load that starts while one is running returns at once
     * instead of waiting.
     */
    private final ReentrantLock loadLock = new ReentrantLock();
    /**
     * Counts triggerSync calls since the current sync started. Zero means idle and one means a
     * sync is running. A higher value means more requests came in during the run. For example, two
     * triggerSync calls during a run leave 3, and syncToServer then runs exactly once more.
     */
    private final AtomicInteger syncPending = new AtomicInteger();
    /**
     * True only while a load runs against a stored offset of 0. handNotebook and handleNote copy
     * it into setStarred on each row they create during that load.
     */
    private boolean firstSync;
    /**
     * Created on first use and shared by every instance. All work posted to it runs one task at a
     * time on a single background thread.
     */
    private static Handler workerHandler;
    /**
     * Runs loads, each syncToServer pass and the per-note NoteSyncTask jobs, with at most four at
     * once across all users. Threads are named with a running counter.
     */
    private static final ExecutorService updateExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "update-note-" + counter.incrementAndGet());
        }
    });
    /**
     * Number of node ids asked for in each createNodeId request. fetchNewNodeId uses the first one
     * and stores the rest for later calls to getStoredNodeId.
     */
    private static final int idBatchSize = 100;

    /**
     * Double-checked creation: the class lock is taken only while the handler is still null, and
     * the second null check inside the lock keeps two threads from starting two handler threads.
     */
    public static Handler getWorkerHandler() {
        if (workerHandler == null) {
            synchronized (NoteManager.class) {
                if (workerHandler == null) {
                    HandlerThread thread = new HandlerThread("note-handler");
                    thread.start();
                    workerHandler = new Handler(thread.getLooper());
                }
            }
        }
        return workerHandler;
    }

    /**
     * Subscribes to the server notices first and then creates the database operator. No rows are
     * read here; that waits for load, loadInitialAsync or the first search.
     */
    public NoteManager(long userId) {
        this.userId = userId;
        observeNotes(true);
        initDao();
    }

    /**
     * A plain load: it always runs, even when a sync is pending.
     */
    private void loadNotesFromServer(final boolean isInit, final long offset) {
        loadNotesFromServerLocked(isInit, offset, false);
    }

    /**
     * With syncOnly set, the load is skipped while any sync is pending. Otherwise it goes ahead
     * unless another thread holds loadLock. Either skip leaves the observers unnotified.
     */
    private void loadNotesFromServerLocked(final boolean isInit, final long offset, final boolean syncOnly) {

        if (syncOnly && syncPending.get() > 0) {
            return;
        }

        if (loadLock.tryLock()) {

            try {
                LogUtils.debug("note--", "loadNoteFromServer: ");
                // Blocks until every remaining page has been fetched and applied, or until a page
                // fails.
                final boolean success = fetchNoteNodes(isInit, offset);
                for (SyncCallback observer : observers) {
                    if (observer != null) {
                        if (success) {
                            observer.onSyncStart();
                        } else {
                            observer.onSyncEnd();
                        }
                    }
                }
            } finally {
                loadLock.unlock();
            }
        }
    }

    /**
     * Fetches one page of changed nodes and blocks the calling thread on the latch until the
     * response arrives. One-element arrays carry the flags out of the anonymous observer, because
     * it cannot assign captured locals. When the server says more nodes remain, the method calls
     * itself with offset 0, which reads the offset this page just stored. The returned value
     * reports only this call's page.
     */
    private boolean fetchNoteNodes(final boolean isInit, final long offset) {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] hasRemaining = new boolean[1];
        final boolean[] hasError = new boolean[1];
        // An offset of 0 means the offset stored by the last successful page is used. For example,
        // after a page that saved 500, the next request starts at 500.
        ReqManager.getInstance(userId).listNoteNodes(offset == 0 ? getNodeOffset() : offset,
                new TcpReqObserver<ListNoteNodesResp>(isInit) {
                    @Override
                    public void onSuccess(final ListNoteNodesResp response) {
                        if (response != null) {
                            try {

                                // Nodes are applied before the offset is saved. If handleNodes
                                // throws, the offset is not advanced and hasRemaining stays false,
                                // so the same page is requested on the next load.
                                handleNodes(response.getNoteNodesList());
                                saveSyncOffset(response.getOffset());
                                hasRemaining[0] = response.getHasRemaining();
                            } catch (final Exception e) {
                                LogUtils.error("note--", "NoteManager->loadNoteFromServer: onSuccess " + e.getMessage());
                            } finally {
                                latch.countDown();
                            }
                        }

                        latch.countDown();
                    }

                    @Override
                    public ListNoteNodesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return ListNoteNodesResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        // A server error code goes down the exception path, so it sets hasError
                        // and releases the latch like a transport failure does.
                        onException(new Exception(errorCode + ""), false);
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        LogUtils.error("note--", "NoteManager->loadNoteFromServer->onException" + throwable.getMessage());
                        hasError[0] = true;
                        latch.countDown();
                    }
                });
        try {
            // An interrupt is swallowed, and the method goes on with whatever flags were set at
            // that point.
            latch.await();
        } catch (InterruptedException e) {
        }

        // Fetching continues only while pages succeed and the server reports more. Each step adds
        // one level of recursion.
        if (!hasError[0] && hasRemaining[0]) {
            fetchNoteNodes(isInit, 0);
        }

        return !hasError[0];
    }

    private long getNodeOffset() {
        return NotePrefs.getOffset(userId);
    }

    /**
     * Sends the node's remote id with its new parent id and blocks until the reply. Success and a
     * server error both clear the stored device id and action 6, so the move is not tried again.
     * An exception sets state 2 and keeps action 6, which leaves the move for a later sync.
     */
    private void moveNodeRemote(final NoteModel model) throws Exception {

        final CountDownLatch latch = new CountDownLatch(1);
        ReqManager.getInstance(userId).moveNoteNode(model.getNodeId(), model.getParentId(),
                new TcpReqObserver<MoveNoteNodeResp>(false) {
                    @Override
                    public void onSuccess(final MoveNoteNodeResp response) {
                        LogUtils.debug("note--", "NoteManager->moveNode->success: ");
                        // The server reports every node whose modify time changed because of the
                        // move, and those rows are updated in the database.
                        noteDao.updateModifyTime(response.getUpdatedNodesList());
                        model.setDeviceId(null);
                        model.removeAction(6);
                        latch.countDown();
                    }

                    @Override
                    public MoveNoteNodeResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return MoveNoteNodeResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        LogUtils.debug("note--", "NoteManager->moveNode->onError: " + errorCode);
                        model.setDeviceId(null);
                        model.removeAction(6);
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        model.setState(2);
                        latch.countDown();
                    }
                });

        latch.await();
    }

    /**
     * Moves are sent one at a time, and each one waits for its reply before the next starts.
     */
    private void moveNodes(final List<NoteModel> toMove) throws Exception {
        if (toMove == null || toMove.size() == 0) {
            return;
        }

        for (NoteModel model : toMove) {
            moveNodeRemote(model);
        }
    }

    /**
     * Adds the model to its parent notebook's children in the cache and returns that parent so the
     * caller can refresh it. Null is returned when there is no parent id or the parent is not
     * cached. Under a parent that is in the trash, a model whose synced time is at least 60 days
     * (rounded) older than the server time is queued for deletion through cacheSingle instead of
     * being attached. The parent is still returned in that case.
     */
    private NoteModel mergeIntoCache(final NoteModel model) {
        NoteModel changedNode = null;
        if (!TextUtils.isEmpty(model.getParentLocalId())) {
            final NoteModel node = notebookModels.get(model.getParentLocalId());
            if (node != null) {
                changedNode = node;
                if (node.isInTrash()) {
                    final long now = getServerTime();
                    // Milliseconds are turned into days and then rounded. For example, 59.6 days
                    // rounds to 60, which counts as at least 60 days and so leads to deletion.
                    final float daysInTrash = Math.round((now - model.getSyncedTime()) / 1000f / 3600f / 24f);
                    if (daysInTrash >= 60) {
                        cacheSingle(model);
                        return changedNode;
                    }
                }
                node.addChild(model);
            }
        }
        return changedNode;
    }

    /**
     * Stores the names as a pinned pair (newName, originName), flags action 4 so the pinned list
     * is pushed on the next sync, and persists the row. The caller refreshes and triggers the
     * sync.
     */
    private void renameNote(final NoteModel model, final String originName, final String newName) {
        model.addPinnedPair(newName, originName);
        model.addAction(4);
        noteDao.updateNote(model);
    }

    /**
     * With localOnly set, the result is whatever id is stored, which may be empty. Otherwise an
     * empty stored id leads to a blocking server request through fetchNewNodeId.
     */
    private String getOrFetchNodeId(final boolean localOnly) {
        String nodeId = getStoredNodeId();
        if (localOnly || !TextUtils.isEmpty(nodeId)) {
            return nodeId;
        }

        return fetchNewNodeId();
    }

    /**
     * Takes one id off the stored pool. The pair's first element is read as an Integer and its
     * second element is the id.
     */
    private String getStoredNodeId() {
        final Pair pair = NotePrefs.popAvailableId(userId);
        ((Integer) pair.first).intValue();
        return (String) pair.second;
    }

    /**
     * Each id is removed from the notebook map first and from the note map only when it was not a
     * notebook. Models with an empty local id are skipped.
     */
    private void removeFromCaches(final List<NoteModel> models) {
        for (NoteModel node : models) {
            final String id = node.getLocalId();
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            if (notebookModels.remove(id) == null) {
                noteModels.remove(id);
            }
        }
    }

    private static void showSyncFailToast() {
        // Uses the static current activity instance as the context, and is called on the main
        // thread by syncToServer.
        ToastUtils.showShortToast(BaseActivity.instance, ApplicationUtil.getResString(R.string.note_sync_fail));
    }

    /**
     * Records the server's id for the shared folder or the recycle folder in the preferences. It
     * creates a local row for that folder when none exists yet, using the node id as both summary
     * and content. The folder's action flags are then cleared, because it has nothing to push.
     */
    private void handleDummyNode(final NoteNode node, final RowNote row) {
        final DummyNode dummy = node.getDummyNode();
        switch (dummy.getType()) {
            case SHARED_NOTES: {

                NotePrefs.setShareNoteId(userId, node.getNodeId());

                RowNote share = row;
                if (share == null) {
                    share = new RowNote();
                    share.setStarred(false);
                    // Position 4 marks the shared folder row; the recycled case below uses 3.
                    share.setPosition(4);
                    share.setVersion(0);
                    share.setSummary(node.getNodeId());
                    share.setContent(node.getNodeId());
                    share.setImageUrl(ApplicationUtil.getResString(R.string.note_share_folder));
                    noteDao.insertNote(share);
                }

                final NoteModel shareNote = getOrCreateModel(share);
                shareNote.setActionFlags(0);
            }
            break;

            case RECYCLED: {

                NotePrefs.setTrashNoteId(userId, node.getNodeId());

                RowNote trash = row;
                if (trash == null) {
                    trash = new RowNote();
                    trash.setStarred(false);
                    trash.setPosition(3);
                    trash.setVersion(0);
                    trash.setSummary(node.getNodeId());
                    trash.setContent(node.getNodeId());
                    trash.setImageUrl(ApplicationUtil.getResString(R.string.note_trash));
                    noteDao.insertNote(trash);

                }

                final NoteModel trashNote = getOrCreateModel(trash);
                trashNote.setActionFlags(0);
                trashNote.notifyRefresh();
            }
            // The recycled case runs on into this default branch, which only breaks.
            default:

                break;
        }
    }

    /**
     * Removes the pinned pair keyed by nPassword. Only when a pair was present is action 4 flagged
     * and the row saved. Returns whether a pair was removed.
     */
    private boolean checkPassword(final NoteModel note, final String nPassword) {
        final boolean contains = note.removePinnedPair(nPassword);
        if (contains) {
            note.addAction(4);
            noteDao.updateNote(note);
        }

        return contains;
    }

    private void removeObserver(final SyncCallback observer) {
        observers.remove(observer);
    }

    /**
     * Applies a note body reported by another source on the worker thread. An unknown local id
     * creates a new note unless the body is empty. Notes that report isSyncing, and secured notes
     * without a cached key, are left alone. The body is applied only when the remote update time
     * equals the local one; a different time is ignored. With allowUpgrade false, only the content
     * hash is stored.
     */
    private void applyRemoteNote(final SimpleNoteModel remoteModel, final boolean allowUpgrade,
                                 final boolean asyncSave) {
        LogUtils.debug("note--", "updateNote : " + remoteModel.noteLocalId);

        final NoteModel localModel = getNoteById(remoteModel.noteLocalId);
        final boolean emptyBody = WebUtil.isEmptyEntity(remoteModel.content);
        if (localModel == null) {
            if (emptyBody) {
                return;
            }
            createNote(remoteModel.notePid, remoteModel.noteLocalPid, remoteModel.noteLocalId, remoteModel.content,
                    remoteModel.deep);
            return;
        }

        if (localModel.isSyncing()) {
            return;
        }

        if (localModel.isSecured() && !hasKey(localModel.getLocalId())) {
            return;
        }

        // A remote update time of 0 is replaced by the local one, so the equality check below
        // passes and the content comparison decides.
        if (remoteModel.updateTime == 0) {
            remoteModel.updateTime = localModel.getUpdateTime();
        }

        if (localModel.getUpdateTime() == remoteModel.updateTime) {
            if (!allowUpgrade) {
                localModel.setContentHash(remoteModel.content);
                return;
            }

            LogUtils.debug("note--", "updateContentStr: start");

            // Returns true only when the stored content actually changed. When nothing changed,
            // the row is not saved and no sync is triggered.
            final boolean updated = localModel.updateContentHash(remoteModel.content);
            if (updated) {
                LogUtils.debug("note--", "updateContentStr: success");

                // A note still waiting for its create (action 0) gets no action 3, because
                // NoteSyncTask returns right after the create request.
                if (!localModel.hasAction(0)) {
                    localModel.addAction(3);
                }

                // Records this device model as the last editor and stamps the update time with
                // server time rather than the device clock.
                localModel.setEditor(Build.MODEL);
                localModel.setUpdatedAt(getServerTime());

                noteDao.updateNote(localModel);
                localModel.notifyRefresh();
                final NoteModel parent = mergeIntoCache(localModel);
                if (parent != null) {
                    parent.notifyRefreshNow();
                }

                if (asyncSave) {
                    triggerSync();
                }
            }

            // Runs only inside the equal-time branch, so a password removal sent with a differing
            // update time is ignored.
            if (remoteModel.needRemovePassword) {
                removePassword(localModel);
            }
        }
    }

    private void saveSyncOffset(final long offset) {
        NotePrefs.setOffset(userId, offset);
    }

    /**
     * An offset of 0 means nothing has ever been fetched, so every row this load creates gets the
     * starred flag. firstSync is cleared once the blocking load returns.
     */
    private void initialLoad(FinishListener onFinished) {
        firstSync = getNodeOffset() == 0;
        loadNotesFromServer(true, 0);
        firstSync = false;

        if (onFinished != null) {
            onFinished.onFinish();
        }
    }

    private void refreshFromServer(final long offset) {
        loadNotesFromServer(false, offset);
    }

    /**
     * Sends the remote ids of all the given nodes in a single request and blocks until the reply.
     * Success and a server error both drop the models from the caches and delete their rows. An
     * exception leaves the rows in place, still marked with action 5, so a later sync sends the
     * delete again.
     */
    private void deleteNodesRemote(final List<NoteModel> nodes) throws Exception {
        if (nodes == null || nodes.size() == 0) {
            return;
        }

        final List<String> ids = new ArrayList<>(nodes.size());
        for (NoteModel model : nodes) {
            ids.add(model.getNodeId());
        }

        final CountDownLatch latch = new CountDownLatch(1);
        ReqManager.getInstance(userId).deleteNoteNodes(ids,
                new TcpReqObserver<DeleteNoteNodesReq>(false) {
                    @Override
                    public void onSuccess(final DeleteNoteNodesReq req) {
                        LogUtils.debug("note--", "NoteManager->deleteNode->success: " + nodes.toString());
                        removeFromCaches(nodes);

                        noteDao.deleteNotes(nodes);
                        latch.countDown();
                    }

                    @Override
                    public DeleteNoteNodesReq parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return DeleteNoteNodesReq.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        LogUtils.debug("note--",
                                "NoteManager->deleteNode->onError: " + errorCode + "  " + nodes.toString());
                        removeFromCaches(nodes);

                        noteDao.deleteNotes(nodes);
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        latch.countDown();
                    }
                });

        latch.await();
    }

    /**
     * The child list is copied so the caller gets a list it owns. No callback is made when the
     * parent is not in the notebook cache.
     */
    private void replyChildren(final String parentId, final ResultCallback<List<NoteModel>> callBack) {
        final NoteModel node = notebookModels.get(parentId);
        if (node != null) {

            final List<NoteModel> children = new ArrayList<>(node.getAllChildren());
            callBack.onResult(children);
        }
    }

    private void replyAncestors(final String localId, final ResultCallback<List<NoteModel>> callBack) {
        callBack.onResult(getAncestors(localId));
    }

    /**
     * Fills the cache first if it has not been loaded. Notebooks are looked up before notes, and
     * the callback may receive null.
     */
    private void fetchNoteAsync(final String localId, final ResultCallback<NoteModel> callback) {
        if (!loaded) {
            loadAllNotes();
        }

        NoteModel model = notebookModels.get(localId);
        if (model == null) {
            model = noteModels.get(localId);
        }

        if (callback != null) {
            callback.onResult(model);
        }
    }

    /**
     * Moves the given models under parent on the worker thread. Models already under the parent
     * are removed from the list, so they are neither saved nor refreshed. Each model that moves is
     * repointed to the parent's remote and local ids and attached to it in the cache. It also gets
     * a pending move (action 6), unless its create is still pending outside a sync (action 0 set
     * and state not 1), in which case the create carries the parent.
     */
    private void moveChildrenTo(final List<NoteModel> children, final NoteModel parent) {

        final Map<String, NoteModel> parentMap = new HashMap<>();
        final Iterator<NoteModel> iterator = children.iterator();
        while (iterator.hasNext()) {
            final NoteModel model = iterator.next();
            // The parent id is read before the model is repointed, so the old parent can be told
            // below to drop the child.
            final String parentLocalId = model.getParentLocalId();
            if (TextUtils.equals(parentLocalId, parent.getLocalId())) {
                iterator.remove();
                continue;
            }
            model.setAuthor(parent.getNodeId());
            model.setSecureTitle(parent.getLocalId());

            mergeIntoCache(model);

            if (!model.hasAction(0) || model.getState() == 1) {

                // When isSame reports the target parent, the pending move is dropped. Otherwise
                // the first parent left behind is kept in the device id and is not overwritten by
                // later moves.
                if (model.isSame(parent.getLocalId())) {
                    model.setDeviceId(null);
                    model.removeAction(6);
                } else {
                    if (TextUtils.isEmpty(model.getDeviceId())) {

                        model.setDeviceId(parentLocalId);
                    }
                    model.addAction(6);
                }
            }

            if (!TextUtils.isEmpty(parentLocalId)) {
                final NoteModel toNotify = getNoteById(parentLocalId);
                if (toNotify != null) {
                    // The map keeps each old parent only once, so a parent losing several children
                    // is refreshed a single time.
                    parentMap.put(parentLocalId, toNotify);
                    toNotify.removeChild(model);
                }
            }
        }
        // All moved rows are written in one batch before the parents are refreshed and the sync
        // starts.
        noteDao.updateNotes(children);

        if (parentMap.size() > 0) {
            for (NoteModel parents : parentMap.values()) {
                parents.notifyRefreshNow();
            }
        }

        triggerSync();
    }

    private void resetCaches() {
        clearKeys();
        clearCaches();
    }

    /**
     * Sets the starred flag to isTrash on the node and, when the node is a notebook, on every
     * descendant, walking one level at a time. When isTrash is true, attachments are removed for
     * the notes that have a remote id. The callback always receives true.
     */
    private void trashNoteInternal(final NoteModel node, final boolean isTrash, final ResultCallback<Boolean> callback) {

        if (node.isNotebook()) {
            final List<NoteModel> toMove = new ArrayList<>();
            final List<NoteModel> startMoving = new ArrayList<>();
            final List<NoteModel> needMoving = new ArrayList<>();

            final List<String> idsToDel = new ArrayList<>();
            startMoving.add(node);
            while (startMoving.size() > 0) {
                for (NoteModel model : startMoving) {
                    model.setStarred(isTrash);
                    toMove.add(model);
                    if (model.isNote()) {
                        // Only notes that already have a remote id have attachments to clear.
                        if (isTrash && !TextUtils.isEmpty(model.getNodeId())) {
                            idsToDel.add(model.getLocalId());
                        }
                        continue;
                    }

                    needMoving.addAll(model.getAllChildren());
                }

                startMoving.clear();
                startMoving.addAll(needMoving);
                needMoving.clear();
            }

            if (idsToDel.size() > 0) {
                NoteAttachmentStore.deleteAttachmentsByNoteIds(userId, false, idsToDel);
            }
            noteDao.updateNotes(toMove);
        } else {

            node.setStarred(isTrash);
            noteDao.updateNote(node);

            if (isTrash) {
                NoteAttachmentStore.deleteAttachmentsByNoteId(userId, false, node.getLocalId());
            }
        }

        node.notifyRefresh();

        final NoteModel changed = mergeIntoCache(node);
        if (changed != null) {
            changed.notifyRefreshNow();
        }

        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Pushes a note's encrypted content along with its update time and blocks until the reply.
     * Notebooks return at once. When uploadFiles returns true, the note is marked state 2 without
     * a request, just like a failed push. Success stores the server's update time as both modified
     * and sync time and clears action 3.
     */
    private void updateNoteRemote(final NoteModel model) throws Exception {
        if (model.isNotebook()) {
            return;
        }

        if (model.uploadFiles()) {
            model.setState(2);
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        ReqManager.getInstance(userId).updateNote(model.getNodeId(), model.getUpdateTime(),
                model.getEncryptedContent(), new TcpReqObserver<UpdateNoteResp>(false) {
                    @Override
                    public void onSuccess(final UpdateNoteResp response) {
                        LogUtils.debug("note--", "NoteManager->noteUpdateNote->success: " + model.toString());
                        model.setModifiedTime(response.getUpdateTime());
                        model.setSyncTime(response.getUpdateTime());
                        model.removeAction(3);
                        noteDao.updateNote(model);

                        model.notifyRefresh();

                        final NoteModel parent = mergeIntoCache(model);
                        if (parent != null) {
                            parent.notifyRefreshNow();
                        }

                        latch.countDown();
                    }

                    @Override
                    public UpdateNoteResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return UpdateNoteResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        // A server error clears action 3, so the same content is not sent again.
                        // An exception only sets state 2 and keeps the action.
                        model.removeAction(3);
                        LogUtils.debug("note--",
                                "NoteManager->noteUpdateNote->onError: " + errorCode + " " + model.toString());
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        model.setState(2);
                        latch.countDown();
                    }
                });

        latch.await();
    }

    /**
     * Pushes the root's pinned node list, tagged with its synced time. Success clears every action
     * flag on the root, not only action 4.
     */
    private void updateRootRemote(final NoteModel model) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        ReqManager.getInstance(userId).updateNoteRoot(model.getNodeId(), model.getSyncedTime(),
                model.buildPinnedNodes(), new TcpReqObserver<UpdateNoteRootResp>(false) {
                    @Override
                    public void onSuccess(final UpdateNoteRootResp response) {
                        LogUtils.debug("note--", "NoteManager->noteUpdateNoteRoot->success: " + model.toString());
                        model.setActionFlags(0);
                        model.setModifiedTime(response.getUpdateTime());
                        noteDao.updateNote(model);
                        model.notifyRefresh();
                        latch.countDown();
                    }

                    @Override
                    public UpdateNoteRootResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return UpdateNoteRootResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        LogUtils.debug("note--",
                                "NoteManager->noteUpdateNoteRoot->onError: " + errorCode + "  " + model.toString());
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        model.setState(2);
                        latch.countDown();
                    }
                });

        latch.await();
    }

    /**
     * Sends one notebook change and clears the given action on success or on a server error. The
     * data argument is the payload the caller chose: the color for action 2, the encrypted name
     * for action 1, the pinned nodes for action 4. Notes return without a request.
     */
    private void updateNotebookRemote(final NoteModel model, final int action, final Object data) throws Exception {
        if (!model.isNotebook()) {
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        ReqManager.getInstance(userId).updateNotebook(model.getNodeId(), model.getSyncedTime(), data,
                new TcpReqObserver<UpdateNotebookResp>(false) {
                    @Override
                    public void onSuccess(final UpdateNotebookResp response) {
                        LogUtils.debug("note--", "NoteManager->noteUpdateNotebook->success: " + model.toString());
                        model.removeAction(action);
                        model.setModifiedTime(response.getUpdateTime());
                        model.setUpdatedAt(response.getUpdateTime());
                        noteDao.updateNote(model);
                        model.notifyRefresh();

                        final NoteModel parent = mergeIntoCache(model);
                        if (parent != null) {
                            parent.notifyRefreshNow();
                        }

                        latch.countDown();
                    }

                    @Override
                    public UpdateNotebookResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return UpdateNotebookResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        model.removeAction(action);
                        LogUtils.debug("note--",
                                "NoteManager->noteUpdateNotebook->onError: " + errorCode + "  " + model.toString());
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        // An exception sets state 2 and keeps the action, so a later sync retries
                        // it.
                        LogUtils.debug("note--", "onException: " + throwable.getMessage());
                        model.setState(2);
                        latch.countDown();
                    }
                });

        latch.await();
    }

    private void addObserver(final SyncCallback observer) {
        observers.add(observer);
    }

    /**
     * Creates a local folder row whose summary and content are the same random UUID, so it has no
     * server id. Each call also stores that id as the trash note id. createDefaultFolders makes
     * the trash folder last, so the stored trash id ends up on the trash folder.
     */
    private NoteModel createFolder(final int position, final String title) {
        final RowNote dbEntity = new RowNote();
        dbEntity.setStarred(false);
        dbEntity.setPosition(position);
        dbEntity.setVersion(0);

        final String id = newUuid();
        dbEntity.setSummary(id);
        dbEntity.setContent(id);
        dbEntity.setImageUrl(title);
        noteDao.insertNote(dbEntity);

        final NoteModel folder = getOrCreateModel(dbEntity);
        NotePrefs.setTrashNoteId(userId, id);

        folder.setActionFlags(0);
        return folder;
    }

    /**
     * Resets the edit count of every cached notebook. Then, for each cached note that does not
     * report isSyncing, it walks up the cached parents and sets each one's modified time to the
     * device clock. Nothing is removed from the caches. The callback always receives true.
     */
    private void evictStale(final ResultCallback<Boolean> callback) {

        for (NoteModel notebook : notebookModels.values()) {
            notebook.resetEditCount();
        }

        final long now = System.currentTimeMillis();
        for (Map.Entry<String, NoteModel> entry : noteModels.entrySet()) {
            final NoteModel model = entry.getValue();
            if (model != null) {
                if (model.isSyncing()) {
                    continue;
                }

                String parentId = model.getParentLocalId();
                while (!TextUtils.isEmpty(parentId)) {
                    NoteModel parent = notebookModels.get(parentId);
                    if (parent == null) {
                        break;
                    }

                    parent.setModifiedTime(now);
                    parentId = parent.getParentLocalId();
                }
            }
        }

        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * 32 bytes from SecureRandom, used as a new note or notebook key.
     */
    private byte[] generateKey() {
        final byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private void trashNote(final NoteModel node, final ResultCallback<Boolean> callback) {
        trashNoteInternal(node, false, callback);
    }

    private NoteModel removeFromCache(final String localId) {

        NoteModel deleted = null;
        if (!TextUtils.isEmpty(localId)) {
            deleted = notebookModels.remove(localId);
            if (deleted == null) {
                deleted = noteModels.remove(localId);
            }
        }

        return deleted;
    }

    /**
     * Synchronized so concurrent callers do not overlap in calls to UUID.randomUUID.
     */
    private synchronized String newUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Deletes the given models and their subtrees on the worker thread, one level at a time.
     * Top-level models keep their rows: they are flagged with action 5, have starred cleared, are
     * detached from their cached parent, and are sent to the server by the next sync. The
     * exception is a model whose create is still pending (action 0), whose row is deleted at once.
     * Deeper models have their rows deleted and are removed from the cache. Notes with a remote id
     * have their attachments cleared.
     */
    private void deleteNotes(final List<NoteModel> nodes) {

        if (nodes == null || nodes.size() <= 0) {
            return;
        }

        List<NoteModel> needMovingToTrash = new ArrayList<>(nodes);
        final List<RowNote> needDeleting = new ArrayList<>();
        final Map<String, NoteModel> needNotifyMap = new HashMap<>(1);
        final List<String> toClearAttachments = new ArrayList<>();
        final List<NoteModel> needMovingToTrashChildren = new ArrayList<>();
        int startLevel = 0;
        while (needMovingToTrash.size() > 0) {
            for (NoteModel model : needMovingToTrash) {
                model.setSecureFlag(true);
                // startLevel counts the levels walked, so 0 means the models the caller passed in.
                if (startLevel == 0) {
                    model.addAction(5);
                    model.setStarred(false);

                    final NoteModel changedNode = mergeCached(model);
                    if (changedNode != null) {
                        needNotifyMap.put(changedNode.getLocalId(), changedNode);
                    }

                    if (model.hasAction(0)) {
                        needDeleting.add(model.getNoteData());
                    }
                } else {

                    needDeleting.add(model.getNoteData());
                    removeFromCache(model.getLocalId());
                }

                if (model.isNote()) {
                    if (!TextUtils.isEmpty(model.getNodeId())) {

                        toClearAttachments.add(model.getLocalId());
                    }

                    continue;
                }
                needMovingToTrashChildren.addAll(model.getAllChildren());
            }

            startLevel++;
            needMovingToTrash.clear();
            needMovingToTrash.addAll(needMovingToTrashChildren);
            needMovingToTrashChildren.clear();
        }

        try {

            // The flag changes on the top-level models are saved in one transaction. If that
            // fails, nothing is deleted, no parent is refreshed and no sync is triggered.
            noteDao.updateNotesInTx(nodes);
        } catch (Exception e) {
            LogUtils.error(tag + "--", "NoteManager->deleteNote: " + e.getMessage());
            return;
        }

        NoteAttachmentStore.deleteAttachmentsByNoteIds(userId, true, toClearAttachments);
        noteDao.deleteNoteEntities(needDeleting);
        for (Iterator<Map.Entry<String, NoteModel>> it = needNotifyMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, NoteModel> item = it.next();
            item.getValue().notifyRefreshNow();
        }

        triggerSync();
    }

    /**
     * Installs a key that arrived for a node. It takes the same lock on the interned id that
     * handleNodes uses, so it cannot interleave with a node update for that id. Rows that are
     * missing or have isShared true are ignored; createNote sets that flag on its new notes. A
     * note already in the note cache is updated in place. Anything else, notebooks included, gets
     * a model that is not put in the cache.
     */
    public void handleSecureKey(final String shareNoteId, final byte[] secureKey) {

        synchronized (shareNoteId.intern()) {

            final RowNote dbNode;

            try {
                dbNode = noteDao.getNoteById(shareNoteId);
            } catch (Exception e) {
                LogUtils.error(tag + "--", "NoteManager->handNoteSecureKey: " + e.getMessage());
                return;
            }

            if (dbNode == null || dbNode.isShared()) {
                return;
            }

            final NoteModel model;

            if (noteModels.containsKey(dbNode.getContent())) {

                model = getOrCreateModel(dbNode);
            } else {

                model = new NoteModel(dbNode);
            }

            model.initSecureKey(secureKey);

            noteDao.updateNote(model);
            model.notifyRefresh();
            final NoteModel parent = mergeIntoCache(model);
            if (parent != null) {
                parent.notifyRefreshNow();
            }
        }
    }

    /**
     * Stores a null key, so hasKey reports false from then on, and refreshes the parent notebook.
     */
    public void removePassword(NoteModel model) {

        putKey(model.getLocalId(), null);

        final NoteModel parent = mergeIntoCache(model);
        if (parent != null) {
            parent.notifyRefreshNow();
        }
    }

    /**
     * Orders groups by group id, which groupByLabel sets to the label.
     */
    private static int compareByName(NoteGroup lhs, NoteGroup rhs) {
        return lhs.getGroupId().compareTo(rhs.getGroupId());
    }

    /**
     * Applies a notebook node from the server. It does nothing unless the node's update time is
     * strictly newer than the row's. The raw node bytes are stored on the row. The remote id goes
     * in the summary; the local id, once set, is kept. The parent's remote id goes in authorId and
     * its local id in tags. Depth is the parent's version plus one, or 2 when the node has no
     * parent. A color of 0 falls back to the first palette color. The notebook's key is read from
     * the type-2 key store the first time only.
     */
    private void handNotebook(final NoteNode node, final RowNote dbNode, final RowNote dbParent) {
        final Notebook notebook = node.getNotebook();
        final String nodeId = node.getNodeId();
        final String parentId = node.getPid();

        final boolean isNewNode = dbNode == null;
        RowNote noteData = dbNode;

        if (isNewNode) {
            noteData = new RowNote();
            noteData.setRowId(userId);
            noteData.setStarred(firstSync);
        }

        if (node.getUpdateTime() <= noteData.getUpdateTime()) {
            return;
        }

        noteData.setThumbData(node.toByteArray());

        // A parent counts as changed only when the row already had a parent id and the new one
        // differs. In that case the old local parent id is taken from tags before it is
        // overwritten.
        final boolean parentChanged =
                !TextUtils.isEmpty(noteData.getAuthorId()) && !TextUtils.equals(parentId, noteData.getAuthorId());
        String prevParent = null;
        if (parentChanged) {
            prevParent = noteData.getTags();
        }

        noteData.setSummary(nodeId);
        if (TextUtils.isEmpty(noteData.getContent())) {
            noteData.setContent(nodeId);
        }

        noteData.setAuthorId(parentId);
        if (dbParent != null) {
            noteData.setTags(dbParent.getContent());
            noteData.setVersion(dbParent.getVersion() + 1);
        } else {
            noteData.setTags(parentId);
            noteData.setVersion(2);
        }

        noteData.setUpdateTime(node.getUpdateTime());
        noteData.setLastReadTime(node.getUpdateTime());
        noteData.setCreateTime(node.getCreateTime());
        noteData.setUuid(null);
        noteData.setPosition(2);
        noteData.setImageUrl(notebook.getName());
        noteData.setType(0);
        final int noteColor = notebook.getColor();
        noteData.setStatus(noteColor == 0 ? NotePrefs.getPaletteColor(0) : noteColor);
        noteData.setPinned(node.getDeleted());

        if (noteData.getPayload() == null) {
            final byte[] payload = noteDao.getKeyBytesByType2(nodeId);
            noteData.setPayload(payload);
        }

        final NoteModel model = getOrCreateModel(noteData);
        model.resetWithContent(notebook.toByteArray());

        final List<Pair<String, String>> pinnedList = new ArrayList<>();
        // Each pinned remote id is paired with its local id when the row is known, and otherwise
        // with the remote id itself. A failing lookup skips just that id.
        for (String pinnedId : notebook.getPinnedNodes().getIdsList()) {
            RowNote note = null;
            try {
                note = noteDao.getNoteById(pinnedId);
            } catch (Exception e) {

                LogUtils.error(tag + "--", "NoteManager->dealNotebook: " + e.getMessage());
                continue;
            }
            pinnedList.add(new Pair<>(pinnedId, note != null ? note.getContent() : pinnedId));
        }
        model.setPinnedPairList(pinnedList);

        if (isNewNode) {
            noteDao.insertNoteModel(model);
        } else {
            noteDao.updateNote(model);

            if (parentChanged) {
                if (prevParent != null) {
                    final NoteModel prevNotebook = notebookModels.get(prevParent);
                    if (prevNotebook != null) {
                        prevNotebook.removeChild(model);
                        prevNotebook.notifyRefreshNow();
                    }
                }
            }
        }

        // The model is refreshed and attached to its new parent only when isDirty reports a
        // change.
        if (model.isDirty()) {
            model.notifyRefresh();
            final NoteModel changedNode = mergeIntoCache(model);
            if (changedNode != null) {
                changedNode.notifyRefreshNow();
            }
        }
    }

    /**
     * Detaches the model from its cached parent and returns that parent, or null when there is no
     * parent id or the parent is not cached.
     */
    private NoteModel mergeCached(final NoteModel model) {
        if (!TextUtils.isEmpty(model.getParentLocalId())) {
            NoteModel prevNotebook = notebookModels.get(model.getParentLocalId());
            if (prevNotebook != null) {

                prevNotebook.removeChild(model);

                return prevNotebook;
            }
        }

        return null;
    }

    /**
     * Applies server nodes one by one, each under a lock on its interned id. Deleted nodes are
     * marked, removed from the cache and detached from their parents, and their rows and
     * attachments are deleted together once the loop ends. A node whose parent has no local row
     * yet is deferred. A node whose row lookup throws is skipped. The deferred nodes are retried
     * only when this pass handled at least one node, which ends the recursion.
     */
    private void handleNodes(final List<NoteNode> noteNodes) {
        final List<NoteNode> notHandled = new ArrayList<>();
        final List<String> deleteNotes = new ArrayList<>();
        for (NoteNode node : noteNodes) {
            synchronized (node.getNodeId().intern()) {
                final String nodeId = node.getNodeId();
                if (TextUtils.isEmpty(nodeId)) {
                    continue;
                }

                RowNote dbNode = null;
                try {
                    dbNode = noteDao.getNoteById(nodeId);
                } catch (Exception e) {
                    continue;
                }

                if (node.getDeleted()) {

                    if (dbNode != null) {
                        dbNode.setPinned(true);
                        // Collects the local id, which is the row's content, because the
                        // attachments and the batch row delete are keyed by it.
                        deleteNotes.add(dbNode.getContent());
                        final NoteModel changedNode = removeFromCache(dbNode.getContent());
                        if (changedNode != null) {
                            changedNode.notifyRefresh();
                            final NoteModel cachedParent = mergeCached(changedNode);
                            if (cachedParent != null) {
                                cachedParent.notifyRefreshNow();
                            }
                        }
                    }

                    continue;
                }

                RowNote dbParent = null;
                if (!TextUtils.isEmpty(node.getPid())) {
                    try {
                        dbParent = noteDao.getNoteById(node.getPid());
                    } catch (Exception e) {
                        notHandled.add(node);
                        continue;
                    }

                    // Server pages can list a child before its parent, so the child waits for the
                    // retry pass.
                    if (dbParent == null) {

                        notHandled.add(node);
                        continue;
                    }
                }

                switch (node.getDataCase()) {
                    case NOTEBOOK:
                        handNotebook(node, dbNode, dbParent);
                        break;

                    case NOTE:
                        handleNote(node, dbNode, dbParent);
                        break;

                    case NODE_ROOT:
                        handleNodeRoot(node, dbNode);
                        break;

                    case DUMMY_NODE:
                        handleDummyNode(node, dbNode);
                        break;
                }
            }
        }

        if (deleteNotes.size() > 0) {
            NoteAttachmentStore.deleteAttachmentsByNoteIds(userId, true, deleteNotes);
            noteDao.deleteNotesByIds(deleteNotes);
        }

        // For example, take three nodes where one child comes before its parent. The first pass
        // handles two and defers one, and 3 > 1 lets the retry handle the child. When all three
        // are deferred, 3 > 3 fails and they are dropped from this load.
        if (notHandled.size() > 0 && noteNodes.size() > notHandled.size()) {
            handleNodes(notHandled);
        }
    }

    /**
     * Creates the local root row the first time the root node is seen, and records its id as the
     * root note id only in that case. Action flags are cleared, the server's times are copied, and
     * the pinned list is mapped to local ids. A failing lookup returns before the model is saved
     * or refreshed.
     */
    private void handleNodeRoot(final NoteNode node, final RowNote dbNode) {
        RowNote noteData = dbNode;
        if (noteData == null) {

            NotePrefs.setRootNoteId(userId, node.getNodeId());

            noteData = new RowNote();
            noteData.setRowId(userId);
            noteData.setStarred(false);
            noteData.setPosition(2);
            noteData.setVersion(0);
            noteData.setSummary(node.getNodeId());
            noteData.setContent(node.getNodeId());
            noteData.setImageUrl(ApplicationUtil.getResString(R.string.note_action_title));
            noteDao.insertNote(noteData);
        }

        final NoteModel model = getOrCreateModel(noteData);
        model.setActionFlags(0);

        final NodeRoot root = node.getNodeRoot();
        model.setModifiedTime(node.getUpdateTime());
        model.setServerTime(node.getCreateTime());

        final List<Pair<String, String>> pinnedList = new ArrayList<>();
        for (String pinnedId : root.getPinnedNodes().getIdsList()) {
            RowNote note = null;
            try {
                note = noteDao.getNoteById(pinnedId);
            } catch (Exception e) {
                return;
            }
            pinnedList.add(new Pair<>(pinnedId, note != null ? note.getContent() : pinnedId));
        }
        model.setPinnedPairList(pinnedList);
        noteDao.updateNote(model);
        model.notifyRefresh();
    }

    /**
     * Counts notebooks and notes below localId in the cached tree, level by level. The start node
     * itself is not counted. For example, a notebook holding two sub-notebooks with three notes
     * each gives (2, 6). An id missing from the notebook cache adds nothing.
     */
    private void countTreeAsync(final String localId,
                                final ResultCallback<androidx.core.util.Pair<Integer, Integer>> callback) {

        final List<String> needCount = new ArrayList<>();
        needCount.add(localId);
        int bookCount = 0;
        int noteCount = 0;
        do {
            List<String> startCount = new ArrayList<>(needCount);
            needCount.clear();
            for (String id : startCount) {
                final NoteModel model = notebookModels.get(id);
                if (model != null) {
                    final List<NoteModel> children = model.getAllChildren();
                    if (children != null && children.size() > 0) {
                        for (NoteModel child : children) {
                            if (child.isNotebook()) {
                                needCount.add(child.getLocalId());

                                ++bookCount;
                            } else {

                                ++noteCount;
                            }
                        }
                    }
                }
            }

            startCount.clear();
            startCount.addAll(needCount);
            startCount.clear();
        } while (needCount.size() > 0);

        callback.onResult(new androidx.core.util.Pair<>(bookCount, noteCount));
    }

    /**
     * Only a cached model is queued for deletion; unknown ids are ignored.
     */
    public void deleteNoteByLocalId(final String localId) {
        if (TextUtils.isEmpty(localId)) {
            return;
        }

        final NoteModel node = getNoteById(localId);
        if (node != null) {
            cacheSingle(node);
        }
    }

    /**
     * Sends every stored note key to the user's other devices. The keys are packed as NOTE-type
     * entries into one key set, turned into per-device messages, and sent in a single request.
     * When there are no keys, the listener finishes at once. A failure to build the messages, or a
     * missing result, reports onError. The listener is called on the thread that handles the
     * reply.
     */
    private void uploadSecureKeys(final ProgressListener progressListener) {
        List<RowSecureKey> keys = noteDao.loadAllKeys();

        if (keys.size() == 0) {
            if (progressListener != null) {
                progressListener.onFinish();
            }

            return;
        }

        SecureKeys.Builder builder = SecureKeys.newBuilder();
        for (RowSecureKey key : keys) {
            builder.addKeys(SecureKey.newBuilder().setId(key.getAlias()).setKey(ByteString.copyFrom(key.getSecret()))
                    .setType(SecureKey.Type.NOTE));
        }

        final SecureKeys secureKeys = builder.build();

        List<DeviceMessage> deviceMessages;
        try {
            deviceMessages = SignalManager.getInstance(userId)
                    .getSecureKeyDeviceMessage((int) userId, secureKeys.toByteArray());
        } catch (InterruptedException e) {
            if (progressListener != null) {
                progressListener.onError();
            }
            return;
        }

        if (deviceMessages == null) {
            if (progressListener != null) {
                progressListener.onError();
            }
            return;
        }

        ReqManager.getInstance(userId).sendDeviceMessages(deviceMessages, new TcpReqObserver(false) {
            @Override
            public void onSuccess(Object response) {
                if (progressListener != null) {
                    progressListener.onFinish();
                }
            }

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                if (progressListener != null) {
                    progressListener.onError();
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeOut) {
                super.onException(throwable, isTimeOut);
                if (progressListener != null) {
                    progressListener.onError();
                }
            }
        });
    }

    // start/end pairs of up to 32 matches; result[0] stays -1 when nothing matches
    private int[] findMatches(String pattern, String inputStr) {
        // Room for 32 start/end pairs. Slots with no match stay 0, and the callers treat a 0 start
        // after the first pair as the end of the matches.
        int[] result = new int[64];
        int matchIndex = 0;
        result[0] = -1;

        try {
            Pattern r = Pattern.compile(pattern);
            // Only the input is lowercased here; callers lowercase the pattern. An invalid pattern
            // is caught and gives the empty result.
            Matcher m = r.matcher(inputStr.toLowerCase());

            while (m.find()) {
                result[matchIndex * 2] = m.start();
                result[matchIndex * 2 + 1] = m.end();
                // Stops once the last pair slot is filled, so at most 32 matches are recorded.
                if (matchIndex == result.length / 2 - 1) {
                    break;
                }
                matchIndex++;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Applies a note node from the server. The content counts as changed when its modified time is
     * newer than the row's sync time, and the metadata counts as changed when the node's update
     * time is newer. When neither is newer, it returns. The key is read from the key store by note
     * id and trace id the first time only. The stored body is replaced only when the content
     * changed. Pending local action flags are cleared, so the server's copy replaces local edits
     * not yet pushed.
     */
    private void handleNote(final NoteNode node, final RowNote dbNote, final RowNote dbParent) {
        final Note note = node.getNote();
        final String noteId = node.getNodeId();
        final String parentId = node.getPid();

        final boolean isNewNode = dbNote == null;
        RowNote noteData = dbNote;

        if (isNewNode) {
            noteData = new RowNote();
            noteData.setRowId(userId);
            noteData.setStarred(firstSync);
        }

        final boolean contentChanged = note.getContentModifiedTime() > noteData.getSyncTime();
        final boolean meta = node.getUpdateTime() > noteData.getUpdateTime();

        if (!contentChanged && !meta) {
            return;
        }

        final boolean parentChanged =
                !TextUtils.isEmpty(noteData.getAuthorId()) && !TextUtils.equals(parentId, noteData.getAuthorId());
        String prevParent = null;
        if (parentChanged) {
            prevParent = noteData.getTags();
        }

        noteData.setThumbData(node.toByteArray());
        if (noteData.getPayload() == null) {
            noteData.setPayload(noteDao.getKeyBytes(noteId, note.getTraceId()));
        }

        noteData.setSummary(noteId);
        if (TextUtils.isEmpty(noteData.getContent())) {
            noteData.setContent(noteId);
        }

        noteData.setAuthorId(parentId);
        if (dbParent != null) {
            noteData.setTags(dbParent.getContent());
            noteData.setVersion(dbParent.getVersion() + 1);
        } else {
            noteData.setTags(parentId);
            noteData.setVersion(2);
        }

        noteData.setUuid(null);
        noteData.setUpdateTime(node.getUpdateTime());
        noteData.setCreateTime(node.getCreateTime());
        noteData.setSyncTime(note.getContentModifiedTime());
        noteData.setLastReadTime(note.getContentModifiedTime());
        noteData.setPinned(node.getDeleted());
        // Position 1 puts the model in the note cache; getOrCreateModel picks the map by position.
        noteData.setPosition(1);
        noteData.setThumbnail(note.getLastUpdatedBy());
        noteData.setTitle(note.getTraceId());
        noteData.setPriority(note.getFormatVer());

        final NoteModel model = getOrCreateModel(noteData);
        model.setActionFlags(0);

        if (contentChanged) {
            final byte[] notedContent = note.getContent().toByteArray();
            model.resetWithContent(notedContent);
        }

        if (isNewNode) {
            noteDao.insertNoteModel(model);
        } else {
            noteDao.updateNote(model);

            if (parentChanged && prevParent != null) {
                final NoteModel prevNotebook = notebookModels.get(prevParent);
                if (prevNotebook != null) {
                    prevNotebook.removeChild(model);
                    prevNotebook.notifyRefreshNow();
                }
            }
        }

        if (model.isDirty()) {
            model.notifyRefresh();
            final NoteModel changedNode = mergeIntoCache(model);
            if (changedNode != null) {
                changedNode.notifyRefreshNow();
            }
        }
    }

    /**
     * A key stored as null counts as no key.
     */
    public boolean hasKey(final String noteId) {
        return keyCache.get(noteId) != null;
    }

    /**
     * The color is sent as the payload of action 2; notes send nothing.
     */
    private void updateOrderRemote(final NoteModel model) throws Exception {
        if (model.isNotebook()) {
            updateNotebookRemote(model, 2, model.getColor());
        }
    }

    /**
     * Deletes every local row, including rows pending deletion, along with their attachments, then
     * clears the stored preferences and both caches. Only rows with a remote id (a non-empty
     * summary) have their attachments cleared. The key cache and the observers are kept.
     */
    public void clearAll() {
        final List<RowNote> notes = noteDao.loadAllNotesIncludingDeleting();
        List<String> idsToClear = new ArrayList<>(notes.size());
        if (notes.size() > 0) {
            for (RowNote note : notes) {
                if (TextUtils.isEmpty(note.getSummary())) {
                    continue;
                }

                idsToClear.add(note.getContent());
            }
        }

        NoteAttachmentStore.deleteAttachmentsByNoteIds(userId, true, idsToClear);

        noteDao.deleteAllNotes();

        NotePrefs.clearPrefs(userId);

        notebookModels.clear();
        noteModels.clear();
    }

    /**
     * Backslash comes first in the list, so the backslashes added for the later characters are not
     * escaped again. For example, "a.b" becomes "a\.b".
     */
    private static String escapeRegex(String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            final String[] escape = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
            for (int i = 0; i < escape.length; ++i) {
                if (pattern.contains(escape[i])) {
                    pattern = pattern.replace(escape[i], "\\" + escape[i]);
                }
            }
        }

        return pattern;
    }

    /**
     * Sets the trash flag on the node's subtree and clears the attachments of its notes that have
     * a remote id. No remote request is made here.
     */
    private void deleteNodesRemoteAndEvict(final NoteModel node) {
        trashNoteInternal(node, true, null);
    }

    /**
     * Renames locally, refreshes the model and leaves the upload to the next sync. The local id
     * must be cached, since the model is used without a null check.
     */
    private void renameNoteLocal(final String localId, final String originName, final String newName) {

        final NoteModel model = getNoteById(localId);
        renameNote(model, originName, newName);
        model.notifyRefresh();
        triggerSync();
    }

    /**
     * Replaces the node's pinned pairs and flags action 4, so pushNote sends the list on the next
     * sync.
     */
    private void setNoteLabels(final String nodeLocalId, final List<Pair<String, String>> toSavePairs) {
        final NoteModel model = getNoteById(nodeLocalId);
        model.savePinnedPairs(toSavePairs);
        model.addAction(4);
        noteDao.updateNote(model);
        model.notifyRefresh();
        final NoteModel parent = mergeIntoCache(model);
        if (parent != null) {
            parent.notifyRefreshNow();
        }
        triggerSync();
    }

    private void syncToServer() {
        // The event id passed in is the user id, and splitSyncNotes stores it as the row id of
        // each row it collects.
        final Pair<List<NoteModel>, List<NoteModel>> updateResult = splitSyncNotes(userId);
        if (updateResult == null) {
            // Nothing to push: a sync that a server notice asked for still loads the changes made elsewhere.
            loadNotesFromServer(false, 0);
            endSync();
            return;
        }

        boolean shouldPushBack = false;
        try {

            // The pass runs in this order: server deletes, then each collected model handled by
            // collectSyncTasks (notebook requests run inline here, note tasks go to the executor),
            // then the pending moves, then the pinned lists. After the pass, the server is loaded
            // again.
            final SyncBatch batch = new SyncBatch();
            deleteNodesRemote(updateResult.second);
            collectSyncTasks(updateResult.first, batch);
            moveNodes(batch.toRemove);
            // localOnly holds the parents of notes whose create is still pending. When one of them
            // is also waiting to push its pinned list, that push is held back until the note tasks
            // have finished.
            if (batch.localOnly.size() != 0) {
                boolean collision = false;

                search:
                for (NoteModel syncModel : batch.toPush) {
                    for (NoteModel local : batch.localOnly) {
                        if (syncModel == local) {
                            collision = true;
                            break search;
                        }
                    }
                }

                if (collision) {
                    shouldPushBack = false;
                } else {
                    pushNotes(batch.toPush);
                    shouldPushBack = true;
                }
            } else {
                pushNotes(batch.toPush);
                shouldPushBack = true;
            }

            if (batch.futures.size() > 0) {
                boolean totallyDone = false;
                // Polls the submitted note tasks every five seconds on this executor thread until
                // each one reports done.
                while (!totallyDone) {
                    boolean isAllDone = true;
                    for (Future f : batch.futures) {
                        if (f != null && !f.isDone()) {
                            isAllDone = false;
                            break;
                        }
                    }
                    if (isAllDone) {
                        totallyDone = true;
                        break;
                    } else {
                        Thread.sleep(5000);
                    }
                }
            }

            if (!shouldPushBack) {
                pushNotes(batch.toPush);
            }
        } catch (Exception e) {

            // On failure, every collected model and each of its linked models, at every depth, is
            // marked state 2 unless its state is 0. The user gets a toast. The pending count goes
            // back to 0, so the next triggerSync starts a fresh pass.
            List<NoteModel> allWithNotes = new ArrayList<>(updateResult.first);
            List<NoteModel> startPushNote = new ArrayList<>();
            while (allWithNotes.size() > 0) {

                for (NoteModel sourceModel : allWithNotes) {
                    if (sourceModel.getState() != 0) {
                        sourceModel.setState(2);
                    }
                    startPushNote.addAll(sourceModel.getLinkedModels());
                }

                allWithNotes.clear();
                allWithNotes.addAll(startPushNote);
                startPushNote.clear();
            }

            LogUtils.debug("note--", "syncToServer: " + e.getMessage());

            ApplicationUtil.runOnMain(() -> {

                showSyncFailToast();
            });
            synchronized (syncPending) {
                syncPending.set(0);
            }
            return;
        }

        // Requests that arrived during the pass are served by one more pass on this thread, with
        // the count set back to 1 to show a pass is running.
        boolean withNew = false;
        synchronized (syncPending) {
            withNew = syncPending.get() > 1;
        }

        if (withNew) {

            synchronized (syncPending) {
                syncPending.set(1);
            }

            syncToServer();
        } else {
            // When there is a stored offset and the preferences ask for a full load, the offset is
            // reset to 0 so this load fetches everything again. The flag is then recorded as done.
            firstSync = getNodeOffset() == 0;

            if (!firstSync && NotePrefs.shouldLoadAllFromServer(userId)) {
                NotePrefs.setOffset(userId, 0);
            }

            loadNotesFromServer(false, 0);
            NotePrefs.setLoadAllFromServer(userId);
            firstSync = false;
            endSync();
        }
    }

    // A sync asked for while this one ran runs after it.
    private void endSync() {
        // getAndSet clears the count. Only when it was above 1 does triggerSync raise it to 1 and
        // start a new pass; it takes the same monitor again, which the thread already holds.
        synchronized (syncPending) {
            if (syncPending.getAndSet(0) > 1) {
                triggerSync();
            }
        }
    }

    /**
     * Goes through checkPassword with clientKey, which removes a pinned pair with that key and
     * flags action 4 when one is found. The model must be cached.
     */
    private void updatePassword(final String localId, final String password) {

        final NoteModel model = getNoteById(localId);
        checkPassword(model, password);
        model.notifyRefresh();

        triggerSync();
    }

    /**
     * Returns the one cached model for a row's local id, creating and caching it when missing.
     * Synchronized, so two threads cannot cache two models for the same id. A row with empty
     * content gets a new model that is not cached. Position 1 selects the note map and every other
     * position the notebook map. An existing model is returned as it is, without taking the values
     * of the row passed in.
     */
    private synchronized NoteModel getOrCreateModel(final RowNote row) {
        row.setRowId(userId);

        if (TextUtils.isEmpty(row.getContent())) {
            return new NoteModel(row);
        }

        final boolean isNote = row.getPosition() == 1;
        NoteModel existedNote;
        if (isNote) {
            existedNote = noteModels.get(row.getContent());
        } else {
            existedNote = notebookModels.get(row.getContent());
        }

        if (existedNote == null) {
            existedNote = new NoteModel(row);
            if (isNote) {
                noteModels.put(row.getContent(), existedNote);
            } else {
                notebookModels.put(row.getContent(), existedNote);
            }
        }

        return existedNote;
    }

    private List<NoteModel> toModels(final List<RowNote> models) {
        final List<NoteModel> notes = new ArrayList<>();
        for (RowNote note : models) {
            notes.add(getOrCreateModel(note));
        }

        return notes;
    }

    /**
     * Walks the models to push. Each note becomes a NoteSyncTask on the executor, and the cached
     * parent of a note whose create is pending goes into localOnly. Each notebook sends its
     * create, name and color requests right here, blocking on each one, and queues any pending
     * move and pinned push in the batch. Linked models of type-2 notebooks are walked recursively.
     * Network availability is checked before each model, and a lost connection throws, which fails
     * the whole pass.
     */
    private void collectSyncTasks(final List<NoteModel> modelsToSync, final SyncBatch batch)
            throws Exception {

        for (NoteModel model : modelsToSync) {
            if (model == null) {
                continue;
            }

            if (!NetworkUtils.isConnected()) {
                throw new Exception("network unavailable!");
            }

            if (model.isNote()) {

                if (model.hasAction(0)) {
                    NoteModel notebook = notebookModels.get(model.getParentLocalId());
                    if (notebook != null) {
                        batch.localOnly.add(notebook);
                    }
                }

                batch.futures.add(updateExecutor.submit(new NoteSyncTask(model)));
            } else {

                if (model.hasAction(6)) {
                    batch.toRemove.add(model);
                }

                if (model.hasAction(4)) {
                    batch.toPush.add(model);
                }

                // A pending create sends the whole node, so the name and color updates are sent
                // only for notebooks that already exist on the server.
                if (model.hasAction(0)) {
                    createNoteRemote(model);
                } else {
                    if (model.hasAction(1)) {
                        updateNameRemote(model);
                    }

                    if (model.hasAction(2)) {
                        updateOrderRemote(model);
                    }
                }

                if (model.getType() == 2 && model.getLinkedModels().size() > 0) {
                    collectSyncTasks(model.getLinkedModels(), batch);
                }
            }
        }
    }

    private void updateNameRemote(final NoteModel model) throws Exception {
        if (model.isNotebook()) {
            updateNotebookRemote(model, 1, model.getEncryptedName());
        }
    }

    /**
     * The default folder pushes its pinned list through the root request; every other notebook
     * sends it as a notebook update under action 4.
     */
    private void pushNote(final NoteModel model) throws Exception {
        if (model.isDefaultFolder()) {
            updateRootRemote(model);
        } else {
            updateNotebookRemote(model, 4, model.buildPinnedNodes());
        }
    }

    private void pushNotes(final List<NoteModel> models) throws Exception {
        if (models == null || models.size() == 0) {
            return;
        }

        for (NoteModel model : models) {
            pushNote(model);
        }
    }

    /**
     * Flags only what changed: action 1 for a new title and action 2 for a new color, which is
     * stored through setSyncFlag. The update time is set from server time even when nothing
     * changed, and a sync is always triggered.
     */
    private void updateNoteMeta(final NoteModel model, final String newTitle, final int color) {
        if (!TextUtils.equals(model.getDisplayTitle(), newTitle)) {
            model.setTitle(newTitle);
            model.addAction(1);
        }

        if (color != model.getColor()) {
            model.setSyncFlag(color);
            model.addAction(2);
        }

        model.setUpdatedAt(getServerTime());
        noteDao.updateNote(model);
        model.notifyRefresh();

        final NoteModel parent = mergeIntoCache(model);
        if (parent != null) {
            parent.notifyRefreshNow();
        }

        triggerSync();
    }

    /**
     * Builds the path from the topmost cached ancestor down to localId itself, stopping at the
     * first id not in either cache. For example, a notebook B inside root A gives [A, B] for B's
     * id. Returns null for an empty id.
     */
    private List<NoteModel> getAncestors(final String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }

        final List<NoteModel> ancestors = new ArrayList<>();
        String nodeId = localId;
        do {
            final NoteModel node = getNoteModel(nodeId);
            if (node != null) {
                ancestors.add(0, node);
                nodeId = node.getParentLocalId();
                continue;
            }

            nodeId = null;
        } while (!TextUtils.isEmpty(nodeId));

        return ancestors;
    }

    /**
     * Synchronized, and the loaded check makes later calls return at once. Each undeleted row is
     * cached and attached to its parent. Children read before their parent is cached are not
     * attached by this loop.
     */
    private synchronized void loadAllNotes() {
        if (loaded) {
            return;
        }

        List<RowNote> notes = noteDao.loadUndeletedNotes();
        for (RowNote note : notes) {
            mergeIntoCache(getOrCreateModel(note));
        }
        loaded = true;
    }

    /**
     * Joins the display titles with " / ", cutting each title to 10 characters and adding "..."
     * when it is longer. For example, "Work" and "Meeting notes" give "Work / Meeting no...". A
     * null or empty list gives an empty string.
     */
    private String joinNoteNames(final List<NoteModel> models) {
        if (models != null) {
            final StringBuilder result = new StringBuilder();
            for (NoteModel model : models) {
                result.append(model.getDisplayTitle(), 0, Math.min(10, model.getDisplayTitle().length()));

                if (model.getDisplayTitle().length() > 10) {
                    result.append("...");
                }

                result.append(" / ");
            }

            if (result.length() > 3) {
                result.delete(result.length() - 3, result.length());
            }

            return result.toString();
        }

        return "";
    }

    // pads with zeros or truncates the UTF bytes of the text to 32 bytes
    public static byte[] toKeyBytes(final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // Uses the platform default charset. For example, "abc" gives 3 bytes followed by 29 zero
        // bytes, and an empty or null text gives null.
        byte[] bytes = text.getBytes();
        if (bytes.length < 32) {
            bytes = ByteUtil.combine(bytes, new byte[32 - bytes.length]);
        } else if (bytes.length > 32) {
            final byte[] trimmed = new byte[32];
            System.arraycopy(bytes, 0, trimmed, 0, 32);
            bytes = trimmed;
        }

        return bytes;
    }

    public void onInit() {
    }

    /**
     * App start: the local notes are read into the cache off the main thread.
     */
    public void load() {
        updateExecutor.execute(this::loadAllNotes);
    }

    /**
     * Creates a note locally and leaves the server create to the sync. Only a stored remote id is
     * used, so this call never waits on the network. When none is stored, the summary stays empty
     * and the key is saved later by createNoteRemote under the id it fetches. The row gets a fresh
     * 32-byte key, and isShared set to true, so handleSecureKey and updateSecureKey ignore it.
     * Type 1 keeps it from being skipped by splitSyncNotes, which skips type 0.
     */
    public void createNote(final String userAuthor, final String parentLocalId, final String noteId, final String json,
                           final int level) {
        final RowNote row = new RowNote();
        final long now;

        row.setRowId(userId);
        row.setPosition(1);
        row.setSummary(getOrFetchNodeId(true));
        row.setContent(noteId);
        row.setAuthorId(userAuthor);
        row.setTags(parentLocalId);
        now = getServerTime();
        row.setUpdateTime(now);
        row.setCreateTime(now);
        row.setSyncTime(now);
        row.setLastReadTime(now);
        row.setThumbnail(Build.MODEL);
        row.setVersion(level);

        final byte[] keyBytes = generateKey();
        row.setShared(true);
        row.setPayload(keyBytes);
        if (!TextUtils.isEmpty(row.getSummary())) {
            noteDao.saveSecureKey(row.getSummary(), keyBytes);
        }
        row.setType(1);

        final NoteModel note = getOrCreateModel(row);
        // Content is filled from the JSON before the insert, so the first saved row already holds
        // it.
        note.updateFromWebJson(json);
        noteDao.insertNoteModel(note);

        final NoteModel parent = mergeIntoCache(note);
        if (parent != null) {
            parent.notifyRefreshNow();
        }

        LogUtils.debug("note--", "noteCreateNote: " + noteId);

        triggerSync();
    }

    /**
     * Asks the server for a batch of node ids and blocks until the reply. The first id is
     * returned, and the rest are handed to NotePrefs.setAvailableIds. Returns null on an empty
     * reply, a server error or an exception. A server error goes through onException, which
     * releases the latch.
     */
    public String fetchNewNodeId() {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] nodeId = new String[1];
        ReqManager.getInstance(userId).createNodeId(idBatchSize, new TcpReqObserver<CreateNodeIDResp>(false) {
            @Override
            public void onSuccess(final CreateNodeIDResp response) {
                if (response != null) {
                    final ArrayList<String> ids = new ArrayList<>(response.getNodeIdsList());
                    if (ids.size() > 0) {
                        nodeId[0] = ids.remove(0);
                        NotePrefs.setAvailableIds(userId, new HashSet<>(ids));
                    }
                } else {
                    onException(new Throwable("pb error"), false);
                }
                latch.countDown();
            }

            @Override
            public CreateNodeIDResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return CreateNodeIDResp.parseFrom(packet.getContent());
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                onException(new Throwable("server :errorCode " + errorCode), false);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeOut) {
                super.onException(throwable, isTimeOut);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
        }

        return nodeId[0];
    }

    public void loadInitialAsync(final FinishListener onFinished) {
        updateExecutor.execute(() -> initialLoad(onFinished));
    }

    /**
     * The notes screen was opened: the note tree is synced from the server.
     */
    public void onNotesOpened() {
        loadInitialAsync(null);
    }

    public byte[] getCachedKey(final String noteLocalId) {
        return keyCache.get(noteLocalId);
    }

    /**
     * Counts how many levels of notebooks there are below and including the notebooks in models,
     * reading the children from the database rather than the cache. For example, a notebook
     * holding a sub-notebook that holds only notes gives 2, and a list with no notebooks gives 0.
     */
    public int countDepth(final List<NoteModel> models) {
        int countLevel = 0;
        if (models != null && models.size() > 0) {
            List<String> startNodes = new ArrayList<>();

            for (NoteModel model : models) {
                if (model.isNotebook()) {
                    startNodes.add(model.getLocalId());
                }
            }

            while (startNodes.size() > 0) {
                ++countLevel;
                final List<String> idsLoading = new ArrayList<>(startNodes);
                startNodes.clear();

                for (String loadingLocalId : idsLoading) {
                    final List<NoteModel> children = loadChildren(loadingLocalId);
                    if (children != null && children.size() > 0) {
                        for (NoteModel node : children) {
                            if (node.isNotebook()) {
                                startNodes.add(node.getLocalId());
                            }
                        }
                    }
                }
            }
        }

        return countLevel;
    }

    /**
     * Looks in the notebook map first and then the note map; an empty id gives null.
     */
    public NoteModel getNoteModel(final String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }

        NoteModel cachedNode = notebookModels.get(localId);
        if (cachedNode == null) {
            cachedNode = noteModels.get(localId);
        }

        return cachedNode;
    }

    protected void initDao() {
        noteDao = new NoteDbOperator(userId);
    }

    /**
     * Creates a notebook on the worker thread. With waitForCreate set, it blocks until the row
     * exists and returns the model, or null if creation threw. It must not be called from the
     * worker thread with waitForCreate set, since the posted task would then wait behind its own
     * caller. Without waiting, it usually returns null because output is not filled yet.
     */
    public NoteModel createNoteSync(final String authorId, final String parentLocalId, final String defaultTitle,
                                    final int depth, final int color, final boolean waitForCreate) {

        final CountDownLatch latch = new CountDownLatch(1);
        final NoteModel[] output = new NoteModel[1];
        getWorkerHandler().post(() -> {
            createNotebookInternal(parentLocalId, authorId, depth, color, defaultTitle, output, waitForCreate, latch);
        });
        try {
            if (waitForCreate) {
                latch.await();
            }
        } catch (InterruptedException e) {
        }

        return output[0];
    }

    /**
     * Creates the local root and trash folders, which have no server ids, and records both ids.
     * The root is made first because createFolder overwrites the trash id on every call.
     */
    public void createDefaultFolders() {

        NoteModel root = createFolder(2, ApplicationUtil.getResString(R.string.note_action_title));
        NotePrefs.setRootNoteId(userId, root.getLocalId());

        NoteModel trash = createFolder(3, ApplicationUtil.getResString(R.string.note_trash));
        NotePrefs.setTrashNoteId(userId, trash.getLocalId());
    }

    /**
     * Sends a pending create for a note or notebook. With no remote id yet, an id is taken from
     * the pool or the server, stored on the model, and the model's key is saved under it
     * (notebooks in the type-2 key store). Linked children are then pointed at the new parent id
     * and saved in one transaction. With no id available, it throws and the whole sync pass fails.
     */
    private void createNoteRemote(final NoteModel model) throws Exception {

        if (TextUtils.isEmpty(model.getNodeId())) {
            String nodeId = getOrFetchNodeId(false);
            if (TextUtils.isEmpty(nodeId)) {

                throw new Exception("cant get id from server!");
            }
            model.setSecureName2(nodeId);
            if (model.isNotebook()) {
                noteDao.saveSecureKeyOfType2(nodeId, model.getKeyBytes());
            } else {
                noteDao.saveSecureKey(nodeId, model.getKeyBytes());
            }

            if (model.getLinkedModels().size() > 0) {
                final List<NoteModel> linkedModels = model.getLinkedModels();
                for (NoteModel linked : linkedModels) {
                    linked.setAuthor(nodeId);
                }

                final List<NoteModel> all = new ArrayList<>(linkedModels);
                all.add(model);
                noteDao.updateNotesInTx(all);
            }
        }

        final CountDownLatch latch = new CountDownLatch(1);

        // As in updateNoteRemote, uploadFiles returning true ends the attempt in state 2. An id
        // fetched above stays stored for the next try.
        if (model.uploadFiles()) {
            model.setState(2);
            return;
        }

        NoteNode noteNode;
        List<DeviceMessage> deviceMessages;
        try {
            noteNode = model.toNodeProto();
            deviceMessages = model.getDeviceMessages();
        } catch (Exception e) {

            LogUtils.debug("note--", "NoteManager->createNode: " + e.getMessage());
            model.setState(2);
            return;
        }

        ReqManager.getInstance(userId).createNoteNode(noteNode, deviceMessages,
                new TcpReqObserver<CreateNoteNodeResp>(false) {
                    @Override
                    public void onSuccess(final CreateNoteNodeResp response) {
                        LogUtils.debug("note--", "NoteManager->createNode->success: " + model.toString());
                        model.setModifiedTime(response.getTimestamp());
                        model.setServerTime(response.getTimestamp());
                        model.setSyncTime(response.getTimestamp());
                        model.setUpdatedAt(response.getTimestamp());
                        model.setSyncKey(response.getTraceId());
                        model.removeAction(0);

                        // When the reply includes the root node, the model is pointed at that
                        // root. The cached parent takes the root's id if it differs, which ties a
                        // locally made root to the server's root.
                        if (response.hasRootNode()) {
                            final NoteNode rootNode = response.getRootNode();
                            model.setAuthor(rootNode.getNodeId());
                            final NoteModel toSave = getNoteById(model.getParentLocalId());
                            if (!rootNode.getNodeId().equals(toSave.getNodeId())) {
                                toSave.setSecureName2(rootNode.getNodeId());
                                noteDao.updateNote(toSave);
                            }
                        }
                        noteDao.updateNote(model);
                        model.notifyRefresh();

                        final NoteModel changedModel = mergeIntoCache(model);
                        if (changedModel != null) {
                            changedModel.notifyRefreshNow();
                        }

                        latch.countDown();
                    }

                    @Override
                    public CreateNoteNodeResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return CreateNoteNodeResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        super.onError(errorCode, packet);
                        // A server error clears action 0, so the create is not retried. An
                        // exception sets state 2 and keeps action 0.
                        model.removeAction(0);
                        LogUtils.debug("note--",
                                "NoteManager->createNode->onError: " + errorCode + "  " + model.toString());
                        latch.countDown();
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeOut) {
                        super.onException(throwable, isTimeOut);
                        model.setState(2);
                        latch.countDown();
                    }
                });
        latch.await();
    }

    /**
     * Inserts a notebook row for createNoteSync. A stored remote id is used as the local id too;
     * without one, a random UUID is used. The new notebook copies the parent's starred flag. With
     * neither a parent nor an author, a new local root row is made and recorded as the root id.
     * The key is saved only when a remote id is known. The latch is released only when the caller
     * waits, and a sync is triggered even after a failure.
     */
    private void createNotebookInternal(final String parentLocalId, final String authorId, final int level,
                                        final int color, final String name, final NoteModel[] output,
                                        final boolean isSync, final CountDownLatch latch) {
        try {
            final RowNote dbNode = new RowNote();
            dbNode.setRowId(userId);
            dbNode.setPosition(2);
            dbNode.setSummary(getOrFetchNodeId(true));
            if (TextUtils.isEmpty(dbNode.getSummary())) {
                dbNode.setContent(newUuid());
            } else {
                dbNode.setContent(dbNode.getSummary());
            }
            NoteModel parent = getNoteById(parentLocalId);
            if (parent != null) {
                dbNode.setStarred(parent.isStarred());
            }
            String nParentLocalId = parentLocalId;
            NoteModel parentNote = parent;

            if (TextUtils.isEmpty(parentLocalId) && TextUtils.isEmpty(authorId)) {

                final RowNote rootNode = new RowNote();
                rootNode.setPosition(2);
                rootNode.setImageUrl(ApplicationUtil.getResString(R.string.note_action_title));

                nParentLocalId = newUuid();
                rootNode.setContent(nParentLocalId);
                rootNode.setVersion(0);

                parentNote = getOrCreateModel(rootNode);
                noteDao.insertNote(rootNode);
                NotePrefs.setRootNoteId(userId, nParentLocalId);
            }

            byte[] noteKey = generateKey();
            dbNode.setPayload(noteKey);
            if (!TextUtils.isEmpty(dbNode.getSummary())) {
                noteDao.saveSecureKeyOfType2(dbNode.getSummary(), dbNode.getPayload());
            }

            dbNode.setVersion(level);
            dbNode.setAuthorId(authorId);
            dbNode.setTags(nParentLocalId);
            dbNode.setType(1);

            long now = getServerTime();
            dbNode.setUpdateTime(now);
            dbNode.setCreateTime(now);

            dbNode.setStatus(color);
            dbNode.setImageUrl(name);
            noteDao.insertNote(dbNode);
            output[0] = getOrCreateModel(dbNode);

            if (parentNote != null) {
                parentNote.addChild(output[0]);
                parentNote.notifyRefreshNow();
            }
        } catch (Exception e) {
            LogUtils.debug("note--", "noteCreateNoteBook: " + e.getMessage());
        } finally {
            if (isSync) {
                latch.countDown();
            }
        }

        triggerSync();
    }

    public void clearKeys() {
        keyCache.clear();
    }

    /**
     * Unknown ids count as unlocked.
     */
    public boolean isLocked(final String localId) {
        NoteModel note = getNoteById(localId);
        if (note != null) {
            return note.isSecured();
        }

        return false;
    }

    /**
     * Runs updatePassword with clientKey on the worker thread; the password argument is not passed
     * on.
     */
    public void setPasswordAsync(final String noteLocalId, final String clientKey, final String password) {
        getWorkerHandler().post(() -> {

            updatePassword(noteLocalId, clientKey);
        });
    }

    /**
     * Goes through trashNoteAsync, which sets the starred flag to false on the note and on its
     * whole subtree if it is a notebook.
     */
    public void saveNote(final NoteModel note) {
        trashNoteAsync(note, null);
    }

    public void updateNoteMetaAsync(final NoteModel model, final String title, final int color) {
        getWorkerHandler().post(() -> updateNoteMeta(model, title, color));
    }

    public void trashNoteAsync(final NoteModel note, final ResultCallback<Boolean> callback) {
        getWorkerHandler().post(() -> trashNote(note, callback));
    }

    /**
     * Subscribes one callback under one key to two server notices and to the connection event, and
     * passing false removes all three. The true flag is passed straight to the event bus's
     * subscribe.
     */
    protected void observeNotes(final boolean isObserve) {
        final String key = EventBus.makeKey(NoteManager.class, userId + "-noteObserve");
        if (isObserve) {
            EventBus.EventCallback callback = new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    NoteManager.this.onNotifyEvent(event);
                }

                @Override
                public void onObserverException(String s) {

                }
            };
            EventBus.getInstance().subscribe("TCP_NTF_RS_102", key, true, callback);
            EventBus.getInstance().subscribe("TCP_NTF_RS_101", key, true, callback);
            EventBus.getInstance().subscribe("TCP-CONNECTED", key, true, callback);
        } else {
            EventBus.getInstance().unsubscribe("TCP_NTF_RS_102", key);
            EventBus.getInstance().unsubscribe("TCP_NTF_RS_101", key);
            EventBus.getInstance().unsubscribe("TCP-CONNECTED", key);
        }
    }

    private void onNotifyEvent(final EventBus.Event event) {
        // Events carry the user id in their delay field; events for other users are ignored.
        if (userId != event.delay) {
            return;
        }

        // Every one of the three events triggers a sync, but only once the user's database is
        // ready.
        if (DatabaseHelper.isUserReady(userId)) {

            if ("TCP_NTF_RS_102".equals(event.target)) {
                triggerSync();
            } else if ("TCP_NTF_RS_101".equals((event.target))) {
                triggerSync();
            } else if ("TCP-CONNECTED".equals(event.target)) {
                triggerSync();
            }
        }
    }

    /**
     * Sets the trash flag on the node's subtree on the worker thread.
     */
    public void trashNewersAsync(final NoteModel toTrash) {
        getWorkerHandler().post(() -> deleteNodesRemoteAndEvict(toTrash));
    }

    /**
     * Tries oldKey through decryptWithHeader with the flag set to true. On success, the cached key
     * is dropped, the content is flagged for upload unless a create is pending, the tip is
     * cleared, and the note is saved, refreshed and synced. Returns whether oldKey worked. The
     * note must be cached.
     */
    public boolean clearPassword(final String noteLocalId, final byte[] oldKey) {

        final NoteModel note = getNoteById(noteLocalId);

        Pair<Boolean, Boolean> result = note.decryptWithHeader(oldKey, true);
        if (result.first) {
            keyCache.remove(noteLocalId);
            if (!note.hasAction(0)) {
                note.addAction(3);
            }
            note.setPasswordTip2("");
            noteDao.updateNote(note);
            note.notifyRefresh();

            final NoteModel parent = mergeIntoCache(note);
            if (parent != null) {
                parent.notifyRefreshNow();
            }

            triggerSync();
        }

        return result.first;
    }

    /**
     * Tries newKey with the flag set to false. On success, the key is cached, and the row is saved
     * only when the second result is true. No sync is triggered. The note must be cached.
     */
    public boolean setPassword(final String noteLocalId, final byte[] newKey) {
        final NoteModel note = getNoteById(noteLocalId);
        Pair<Boolean, Boolean> result = note.decryptWithHeader(newKey, false);
        if (result.first) {
            keyCache.put(noteLocalId, newKey);
            if (result.second) {
                noteDao.updateNote(note);
            }

            note.notifyRefresh();
            final NoteModel parent = mergeIntoCache(note);
            if (parent != null) {
                parent.notifyRefreshNow();
            }
        }

        return result.first;
    }

    /**
     * Replaces any pending reset with one that runs after the given delay in milliseconds. The
     * reset clears keys, both caches and the observers.
     */
    public void scheduleRefresh(final long after) {
        getWorkerHandler().removeCallbacks(clearCacheRunnable);
        getWorkerHandler().postDelayed(clearCacheRunnable, after);
    }

    /**
     * Collects the rows that need pushing and groups them by parent. Type-0 rows are skipped. Rows
     * with action 5 go to the delete list. Each other row is marked state 1 and has its linked
     * models cleared. A model whose parent is a type-2 notebook in the same batch is linked under
     * that parent instead of being listed. For example, a dirty notebook B holding a dirty note n
     * gives [B], with n linked under B. Returns null when no rows need pushing.
     */
    public Pair<List<NoteModel>, List<NoteModel>> splitSyncNotes(final long eventId) {
        final List<RowNote> notes = noteDao.loadNotesNeedUpdate();
        if (notes.size() == 0) {
            return null;
        }

        final Map<String, NoteModel> notebooks = new HashMap<>();
        final List<NoteModel> toSync = new ArrayList<>();
        final List<NoteModel> needDelete = new ArrayList<>();

        for (RowNote dbNode : notes) {
            if (dbNode.getType() == 0) {

                continue;
            }

            NoteModel node = getOrCreateModel(dbNode);
            if (node.hasAction(5)) {
                needDelete.add(node);
                continue;
            }

            node.setState(1);
            node.clearLinkedModels();
            dbNode.setRowId(eventId);
            toSync.add(node);
            if (node.getType() == 2) {
                notebooks.put(dbNode.getContent(), node);
            }
        }

        final Map<String, NoteModel> notebooksToSync = new HashMap<>();
        for (NoteModel toSyncModel : toSync) {
            final NoteModel parentNode = notebooks.get(toSyncModel.getParentLocalId());
            if (parentNode != null) {
                parentNode.addLinkedModel(toSyncModel);

                // A model listed earlier as top-level is dropped once it turns out to have a
                // parent in the batch.
                if (notebooksToSync.get(toSyncModel.getLocalId()) != null) {
                    notebooksToSync.remove(toSyncModel.getLocalId());
                }

                if (notebooksToSync.get(parentNode.getLocalId()) == null) {
                    notebooksToSync.put(parentNode.getLocalId(), parentNode);
                }
            } else {
                notebooksToSync.put(toSyncModel.getLocalId(), toSyncModel);
            }
        }

        return new Pair<>(new ArrayList<>(notebooksToSync.values()), needDelete);
    }

    public void setNoteKey(final String localId, final byte[] key) {
        storeNoteKey(localId, key, null);
    }

    /**
     * Groups cached notes by the labels from getTagList, skipping empty labels. A note with two
     * labels appears in both groups. Groups are sorted by id.
     */
    public List<NoteGroup> groupByLabel() {
        final Map<String, NoteGroup> cached = new HashMap<>();

        for (Map.Entry<String, NoteModel> entry : noteModels.entrySet()) {
            final NoteModel model = entry.getValue();
            final List<String> labels = model.getTagList();
            if (labels != null && labels.size() > 0) {
                for (String label : labels) {

                    if (TextUtils.isEmpty(label)) {
                        continue;
                    }

                    NoteGroup group = cached.get(label);
                    if (group == null) {
                        group = new NoteGroup(label);
                        cached.put(label, group);
                    }

                    group.addNote(model);
                }
            }
        }

        List<NoteGroup> result = new ArrayList<>(cached.values());
        Collections.sort(result, NoteManager::compareByName);
        return result;
    }

    public void getChildrenAsync(@NonNull final String parentId,
                                 @NonNull final ResultCallback<List<NoteModel>> callBack) {
        if (TextUtils.isEmpty(parentId)) {
            return;
        }

        getWorkerHandler().post(() -> replyChildren(parentId, callBack));
    }

    public void getAncestorsAsync(@NonNull final String localId,
                                  @NonNull final ResultCallback<List<NoteModel>> callBack) {
        if (TextUtils.isEmpty(localId)) {
            return;
        }

        getWorkerHandler().post(() -> {
            replyAncestors(localId, callBack);
        });
    }

    /**
     * The target must be a cached notebook, otherwise nothing happens.
     */
    public void moveToNotebook(final List<NoteModel> children, final String parentLocalId) {
        if (children == null || children.size() == 0 || TextUtils.isEmpty(parentLocalId)) {
            return;
        }

        final NoteModel parent = notebookModels.get(parentLocalId);
        if (parent == null) {
            return;
        }

        moveChildrenAsync(children, parent);
    }

    public byte[] getKeyBytes(final String noteLocalId) {
        return keyCache.get(noteLocalId);
    }

    /**
     * Stops listening for server notices and resets the caches and keys on the worker thread as
     * soon as possible.
     */
    public void refreshSync() {
        observeNotes(false);
        scheduleRefresh(0);
    }

    public long getServerTime() {
        return TcpClient.getInstance(userId).getServerTime();
    }

    public int getNoteCount(final String localId) {
        return noteDao.countNotesByPid(localId);
    }

    /**
     * Removes the task if it has not started yet and cancels it if it is already running, so it
     * delivers nothing after this call.
     */
    public void cancelSearch() {
        if (searchTask != null) {
            getWorkerHandler().removeCallbacks(searchTask);
            searchTask.cancel();
            searchTask = null;
        }
    }

    /**
     * Walks the notebook's subtree level by level and returns true at the first secured note
     * without a cached key. Notebooks themselves are not checked.
     */
    public boolean hasLockedDescendant(final NoteModel notebook) {
        if (notebook == null) {
            return false;
        }

        List<NoteModel> children = notebook.getAllChildren();
        List<NoteModel> startNodes = new ArrayList<>();
        while (children != null && children.size() > 0) {
            for (NoteModel child : children) {
                if (child.isNote()) {
                    if (child.isSecured() && !hasKey(child.getLocalId())) {
                        return true;
                    }
                    continue;
                }

                final List<NoteModel> grandNodes = child.getAllChildren();
                if (grandNodes != null && grandNodes.size() > 0) {
                    startNodes.addAll(grandNodes);
                }
            }

            children.clear();
            if (startNodes.size() > 0) {
                children.addAll(startNodes);
            }
            startNodes.clear();
        }

        return false;
    }

    public NoteModel getNoteById(final String noteLocalId) {
        return TextUtils.isEmpty(noteLocalId) ? null : getNoteModel(noteLocalId);
    }

    public void getNoteAsync(final String localId, final ResultCallback<NoteModel> callback) {
        getWorkerHandler().post(() -> {
            fetchNoteAsync(localId, callback);
        });
    }

    public void addObserverAsync(final SyncCallback callback) {
        getWorkerHandler().post(() -> {
            addObserver(callback);
        });
    }

    /**
     * Same key check and flags as clearPassword, but without clearing the tip, refreshing or
     * triggering a sync. The note must be cached.
     */
    public boolean checkAndSetKey(final String noteLocalId, final byte[] key) {
        NoteModel note = getNoteById(noteLocalId);
        Pair<Boolean, Boolean> decrypt = note.decryptWithHeader(key, true);
        if (decrypt.first) {
            keyCache.remove(noteLocalId);
            if (!note.hasAction(0)) {
                note.addAction(3);
            }

            noteDao.updateNote(note);
        }

        return decrypt.first;
    }

    /**
     * Returns null for a null or empty list; ids with no cached model are left out.
     */
    public List<NoteModel> getNotesByIds(final List<String> noteLocalIds) {
        if (noteLocalIds == null || noteLocalIds.size() == 0) {
            return null;
        }

        final List<NoteModel> res = new ArrayList<>(noteLocalIds.size());
        for (String id : noteLocalIds) {
            NoteModel note = getNoteModel(id);
            if (note != null) {
                res.add(note);
            }
        }

        return res;
    }

    /**
     * Returns the database operator's countRootNotes value.
     */
    public long getLastUpdateTime() {
        return noteDao.countRootNotes();
    }

    /**
     * Encrypts the note with newKey and drops any cached key, so hasKey reports false until
     * setPassword caches a key. A non-empty tip replaces the stored one. The content is flagged
     * for upload unless a create is pending, and a sync follows. The note must be cached.
     */
    public void storeNoteKey(final String targetNoteLocalId, final byte[] newKey, final String tip) {
        final NoteModel note = getNoteById(targetNoteLocalId);
        if (!TextUtils.isEmpty(tip)) {
            note.setPasswordTip2(tip);
        }
        note.encryptContent(newKey);
        keyCache.remove(targetNoteLocalId);

        if (!note.hasAction(0)) {
            note.addAction(3);
        }
        noteDao.updateNote(note);
        note.notifyRefresh();
        final NoteModel parent = mergeIntoCache(note);
        if (parent != null) {
            parent.notifyRefreshNow();
        }
        triggerSync();
    }

    /**
     * Both public variants save asynchronously and differ only in the allowUpgrade flag passed
     * through.
     */
    public void postRemoteNoteNoCheck(final SimpleNoteModel remoteModel, final boolean canHandleInitialState) {
        postRemoteNote(remoteModel, canHandleInitialState, true);
    }

    public void postRemoteNoteAsync(final SimpleNoteModel remoteModel) {
        postRemoteNote(remoteModel, true, true);
    }

    /**
     * Resolves the id stored as the trash note id.
     */
    public NoteModel getSecondaryRootNote() {
        return getNoteModel(NotePrefs.getTrashNoteId(userId));
    }

    public NoteModel getActiveRootNote() {
        return getNoteModel(NotePrefs.getRootNoteId(userId));
    }

    private void postRemoteNote(final SimpleNoteModel remoteModel, final boolean canHandleInitialState,
                                final boolean asyncSave) {
        getWorkerHandler().post(() -> applyRemoteNote(remoteModel, canHandleInitialState, asyncSave));
    }

    /**
     * Walks up the cached notebook parents and returns the highest one found. A parent id missing
     * from the cache ends the walk at the last model found.
     */
    public NoteModel getRootAncestor(NoteModel prevAncestor) {
        while (!TextUtils.isEmpty(prevAncestor.getParentLocalId())) {
            final NoteModel node = notebookModels.get(prevAncestor.getParentLocalId());
            if (node == null) {
                return prevAncestor;
            }

            prevAncestor = node;
        }

        return prevAncestor;
    }

    public NoteModel getModelByType(final String localId, final boolean isNotebook) {
        return isNotebook ? notebookModels.get(localId) : noteModels.get(localId);
    }

    /**
     * Same as handleSecureKey, except that the model always comes from getOrCreateModel, so a
     * notebook row is cached too.
     */
    public void updateSecureKey(final String noteId, final byte[] secureKey) {
        synchronized (noteId.intern()) {
            final RowNote dbNode;
            try {
                dbNode = noteDao.getNoteById(noteId);
            } catch (Exception e) {
                return;
            }

            if (dbNode == null || dbNode.isShared()) {
                return;
            }

            final NoteModel model = getOrCreateModel(dbNode);
            model.initSecureKey(secureKey);
            noteDao.updateNote(model);
            model.notifyRefresh();
            final NoteModel parent = mergeIntoCache(model);
            if (parent != null) {
                parent.notifyRefreshNow();
            }
        }
    }

    public void countTreeNodesAsync(@NonNull final String localId,
                                    @NonNull final ResultCallback<androidx.core.util.Pair<Integer, Integer>> callback) {
        if (TextUtils.isEmpty(localId)) {
            return;
        }

        getWorkerHandler().post(() -> countTreeAsync(localId, callback));
    }

    /**
     * Moves the one node through moveToDefaultRoot.
     */
    public void moveSingle(final NoteModel node) {
        if (node == null) {
            return;
        }

        List<NoteModel> nodes = new ArrayList<>();
        nodes.add(node);
        moveToDefaultRoot(nodes);
    }

    /**
     * The target is the folder stored as the trash note id.
     */
    public void moveToDefaultRoot(final List<NoteModel> children) {
        moveToNotebook(children, NotePrefs.getTrashNoteId(userId));
    }

    public synchronized void refreshAsync(final long offset) {
        updateExecutor.execute(() -> refreshFromServer(offset));
    }

    public void moveChildrenAsync(final List<NoteModel> children, final NoteModel parent) {
        if (children == null || children.size() == 0 || parent == null) {
            return;
        }

        // The list is copied, so the caller can change its own list once this returns.
        final List<NoteModel> toMove = new ArrayList<>(children);
        getWorkerHandler().post(() -> moveChildrenTo(toMove, parent));
    }

    public void evictStaleAsync(final ResultCallback<Boolean> callback) {
        getWorkerHandler().post(() -> evictStale(callback));
    }

    /**
     * The two strings reach renameNote as originName and newName, in that order.
     */
    public void renameNoteAsync(final String noteLocalId, final String nPassword, final String nPasswordTip) {
        getWorkerHandler().post(() -> {
            renameNoteLocal(noteLocalId, nPassword, nPasswordTip);
        });
    }

    public void setNoteLabelsAsync(final String nodeLocalId, final List<Pair<String, String>> toSavePairs) {
        getWorkerHandler().post(() -> setNoteLabels(nodeLocalId, toSavePairs));
    }

    /**
     * Pins the note (type 2 for a notebook) at the front of its parent's pinned list, stored as a
     * (remote id, local id) pair.
     */
    public void pinNote(final String parentLocalId, final String noteLocalId, final int type) {
        final NoteModel parent = getNoteById(parentLocalId);
        final NoteModel note = getModelByType(noteLocalId, type == 2);
        if (parent == null || note == null) {
            return;
        }
        // The pair is added to the in-memory list first. The worker then saves the whole list and
        // flags action 4 for the next sync.
        parent.addPinnedPair(note.getNodeId(), noteLocalId);
        setNoteLabelsAsync(parentLocalId, parent.getPinnedPairs());
    }

    public void unpinNote(final String parentLocalId, final String noteLocalId, final int type) {
        final NoteModel parent = getNoteById(parentLocalId);
        // Nothing is saved when the note was not pinned.
        if (parent == null || !parent.removePinnedPair(noteLocalId)) {
            return;
        }
        setNoteLabelsAsync(parentLocalId, parent.getPinnedPairs());
    }

    /** Keeps the note for offline use (its starred flag) and stores the change. */
    public void enableOffline(final NoteModel note) {
        getWorkerHandler().post(() -> {
            note.setStarred(true);
            noteDao.updateNote(note);
            note.notifyRefresh();
        });
    }

    public void disableOffline(final NoteModel note) {
        getWorkerHandler().post(() -> {
            note.setStarred(false);
            noteDao.updateNote(note);
            note.notifyRefresh();
        });
    }

    /** Locks an unlocked note again by dropping its cached key. */
    public void lockNote(final NoteModel note) {
        keyCache.remove(note.getLocalId());
        note.notifyRefresh();
    }

    /**
     * Queues a delete of the one node through deleteNotesAsync.
     */
    public void cacheSingle(final NoteModel node) {
        List<NoteModel> needCache = new ArrayList<>();
        needCache.add(node);
        deleteNotesAsync(needCache);
    }

    public void removeObserverAsync(final SyncCallback callback) {
        getWorkerHandler().post(() -> removeObserver(callback));
    }

    public void deleteNotesAsync(final List<NoteModel> nodes) {
        getWorkerHandler().post(() -> deleteNotes(nodes));
    }

    /**
     * Only the call that raises the count from 0 to 1 starts a pass on the executor. Later calls
     * only raise the count, which syncToServer and endSync read to run one more pass. For example,
     * three calls during a running pass leave 4 and lead to exactly one extra pass.
     */
    public void triggerSync() {
        synchronized (syncPending) {
            if (syncPending.incrementAndGet() > 1) {
                return;
            }
        }
        updateExecutor.execute(() -> syncToServer());
    }

    /**
     * Cancels a cache reset that scheduleRefresh has posted but that has not run yet.
     */
    public void cancelPendingLoad() {
        getWorkerHandler().removeCallbacks(clearCacheRunnable);
    }

    /**
     * Also blanks the stored root id, so no root is found until a new one is recorded.
     */
    public void clearAllAndReset() {
        clearAll();
        NotePrefs.setRootNoteId(userId, "");
    }

    public void search(String query, @NonNull NoteQueryListener listener) {
        scheduleSearch(query, false, listener);
    }

    public void uploadKeysAsync(final ProgressListener progressListener) {
        getWorkerHandler().post(() -> {
            uploadSecureKeys(progressListener);
        });
    }

    /**
     * Reads the children from the database by local parent id rather than from the cache, and goes
     * through getOrCreateModel so the cached instances are returned.
     */
    public List<NoteModel> loadChildren(final String localId) {
        return toModels(noteDao.getNotebooksByLocalPid(localId));
    }

    public void putKey(final String localId, final byte[] key) {
        keyCache.put(localId, key);
    }

    private void clearCaches() {
        loaded = false;
        noteModels.clear();
        notebookModels.clear();
        observers.clear();
    }

    /**
     * Waits 500 ms before running, so rapid typing runs only the last query. The isTrash argument
     * becomes the task's filterLocked flag.
     */
    public void scheduleSearch(String query, boolean isTrash, @NonNull NoteQueryListener callback) {
        cancelSearch();
        searchTask = new SearchTask(query, isTrash, callback);
        getWorkerHandler().postDelayed(searchTask, 500);
    }

    /**
     * Searches on the worker thread and hands the results, newest first, to the listener. An empty
     * query lists every cached note whose top ancestor is not in the trash, with its highlights
     * cleared. Any other query searches the database and highlights matches in the title and the
     * plain text in the current user's theme color. The cancelled flag is checked between steps.
     */
    public class SearchTask implements Runnable {
        private final String query;
        private NoteQueryListener callback;
        private boolean cancelled;
        private final boolean filterLocked;

        public SearchTask(final String query, final boolean filterLocked, final NoteQueryListener callBack) {
            this.query = query;
            this.callback = callBack;
            this.filterLocked = filterLocked;
        }

        /**
         * The same lock guards the final delivery, so once cancel returns, no delivery can start.
         */
        public void cancel() {
            synchronized (this) {
                cancelled = true;

                callback = null;
            }
        }

        public void run() {

            if (!loaded) {
                loadAllNotes();
            }

            if (cancelled) {
                return;
            }

            List<NoteModel> notes = null;
            if (TextUtils.isEmpty(query)) {
                notes = new ArrayList<>(noteModels.size());
                for (NoteModel node : noteModels.values()) {
                    node.setDisplayName(null);
                    node.setDisplaySummary(null);
                    // The ancestor path is used both for the trash check on the top ancestor and,
                    // joined, as the path label set as the note's tag.
                    List<NoteModel> ancestors = getAncestors(node.getParentLocalId());
                    if (ancestors != null && ancestors.size() > 0) {
                        if (ancestors.get(0).isInTrash()) {
                            continue;
                        }
                    }

                    notes.add(node);
                    node.setTag(joinNoteNames(ancestors));
                    if (cancelled) {
                        return;
                    }
                }
            } else {
                if (cancelled) {
                    return;
                }

                List<RowNote> dbNotes = noteDao.searchNotes(filterLocked, query);
                // Matched against lowercased text, so the search ignores case. Escaping makes
                // characters such as "." match themselves.
                final String pattern = escapeRegex(query).toLowerCase();
                notes = new ArrayList<>(dbNotes.size());
                int themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
                for (RowNote dbNode : dbNotes) {
                    if (cancelled) {
                        return;
                    }

                    final NoteModel node = getOrCreateModel(dbNode);
                    List<NoteModel> ancestors = getAncestors(node.getParentLocalId());
                    // Results in the trash are dropped only when filterLocked is set.
                    if (filterLocked) {
                        if (ancestors != null && ancestors.size() > 0) {
                            if (ancestors.get(0).isInTrash()) {
                                continue;
                            }
                        }
                    }

                    notes.add(node);
                    node.setTag(joinNoteNames(ancestors));

                    String displayName = node.getDisplayTitle();
                    if (!TextUtils.isEmpty(displayName)) {
                        int[] match = findMatches(pattern, displayName);
                        int start = 0;

                        // A match starting at 20 or later cuts the title to 10 characters before
                        // it and adds a "..." prefix. Subtracting 3 from start lets the span
                        // offsets allow for those three characters. For example, a match at 25 to
                        // 28 gives start 15, then 12, and a span from 13 to 16.
                        if (match[0] >= 20) {
                            start = match[0] - 10;
                            displayName = "..." + displayName.substring(start);
                            start = start - 3;
                        }
                        SpannableString spannableString = new SpannableString(displayName);
                        if (match[0] > -1) {
                            for (int i = 0; i < match.length / 2; ++i) {
                                // After the first pair, a start of 0 marks an unused slot and ends
                                // the spans.
                                if (i == 0 || match[i * 2] != 0) {
                                    ForegroundColorSpan span1 = new ForegroundColorSpan(themeColor);
                                    spannableString.setSpan(span1, match[i * 2] - start, match[i * 2 + 1] - start,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    break;
                                }
                            }
                        }

                        node.setDisplaySummary(spannableString);
                    }

                    if (node.isNotebook()) {
                        continue;
                    }

                    String content = node.getPlainText();
                    if (!TextUtils.isEmpty(content)) {
                        content = content.replaceAll("\n", " ");
                        content = content.replaceAll("\r", " ");
                        if (!TextUtils.isEmpty(content)) {
                            int[] match = findMatches(pattern, content);
                            int start = 0;

                            // The body uses the same cut, starting at 30. Each match is then
                            // shifted by start. Unused slots turn negative here, and the highlight
                            // loop below stops at the first start that is not above 0.
                            if (match[0] >= 30) {
                                start = match[0] - 10;
                                content = "..." + content.substring(start);
                                start = start - 3;
                            }

                            for (int i = 0; i < match.length / 2; ++i) {
                                if (start > 0) {
                                    match[i * 2] -= start;
                                    match[i * 2 + 1] -= start;
                                }

                                // A shifted match beyond 50 characters cuts the text to 50 and
                                // adds "...". The three dots are highlighted in place of the
                                // match, and the next slot is zeroed so highlighting stops there.
                                if (match[i * 2] > 50) {
                                    content = content.substring(0, 50) + "...";
                                    match[i * 2] = 50;
                                    match[i * 2 + 1] = 53;
                                    match[i * 2 + 2] = 0;
                                    break;
                                }
                            }
                            SpannableString spannableString = new SpannableString(content);
                            if (match[0] > -1) {
                                for (int i = 0; i < match.length / 2; ++i) {
                                    try {

                                        // A span that falls outside the shortened text is logged
                                        // and ends the highlighting for this note.
                                        if (i == 0 || match[i * 2] > 0) {
                                            ForegroundColorSpan span =
                                                    new ForegroundColorSpan(themeColor);
                                            spannableString.setSpan(span, match[i * 2], match[i * 2 + 1],
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            break;
                                        }
                                    } catch (Throwable throwable) {
                                        LogUtils.debug("note--", "searchTask: " + throwable.getMessage());
                                        break;
                                    }
                                }
                            }
                            node.setDisplayName(spannableString);
                        }
                    }
                }
            }

            if (cancelled) {
                return;
            }

            if (notes.size() > 1) {
                // Sorted by getTimeStamp, highest first.
                Collections.sort(notes, (lhs, rhs) -> {
                    if (lhs.getTimeStamp() > rhs.getTimeStamp()) {
                        return -1;
                    } else if (lhs.getTimeStamp() < rhs.getTimeStamp()) {
                        return 1;
                    }
                    return 0;
                });
            }

            synchronized (this) {
                if (!cancelled && callback != null) {
                    callback.onNotesLoaded(query, notes);
                }
            }
        }
    }

    /**
     * Pushes one note on the executor. Without a network connection, it marks the note state 2. A
     * pending create is sent on its own; otherwise the content update and then the move are sent
     * when flagged. Any exception leaves the note in state 2.
     */
    public class NoteSyncTask implements Runnable {
        private final NoteModel note;

        public NoteSyncTask(NoteModel note) {
            this.note = note;
        }

        @Override
        public void run() {
            if (!NetworkUtils.isConnected()) {
                note.setState(2);
                return;
            }

            try {
                // Returns right after the create, so content or move flags set on the note wait
                // for a later pass.
                if (note.hasAction(0)) {
                    createNoteRemote(note);
                    return;
                }

                if (note.hasAction(3)) {
                    updateNoteRemote(note);
                }

                if (note.hasAction(6)) {
                    moveNodeRemote(note);
                }
            } catch (Exception e) {
                note.setState(2);
            }
        }
    }

    /**
     * Collects one sync pass's work. localOnly holds the parents of notes whose create is pending,
     * futures the submitted note tasks, toRemove the notebooks with a pending move, and toPush the
     * notebooks whose pinned list must be sent.
     */
    private static class SyncBatch {
        public final List<NoteModel> localOnly = new ArrayList<>();
        public final List<Future> futures = new ArrayList<>();
        public final List<NoteModel> toRemove = new ArrayList<>();
        public final List<NoteModel> toPush = new ArrayList<>();
    }
}
