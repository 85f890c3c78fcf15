/*
 * Handles the server reply to the upload-URL request for one task. A reply with a file id and at
 * least one instruction stores that id, the first instruction's method and part URLs on the task,
 * updates the user's message file mapping for message keys, and queues the upload. Code 9001 fails
 * with 13, other server and non-network errors with 12, and network errors with 15 plus, for
 * multipart uploads, a retry after 5 seconds.
 */
package com.im.common.media.file.fileupdownload;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import app.connection.ManagerRegistry;

import im.file.UploadMultipartFileResp;

import java.util.List;

class UploadUrlCallback extends TcpReqObserver<UploadMultipartFileResp> {
    final FileTransferImpl transferImpl;
    final String fileKey;
    final FileInfo2 fileInfo;

    UploadUrlCallback(FileTransferImpl impl, boolean z, Object[] args, String key, FileInfo2 info) {
        super(z, args);
        transferImpl = impl;
        fileKey = key;
        fileInfo = info;
    }

    @Override
    public boolean allowRepeatReq() {
        return true;
    }

    @Override
    public void onSuccess(UploadMultipartFileResp rsp) {
        List<UploadMultipartFileResp.MultipartHttpInstruction> instructions = rsp.getInstructionsList();
        // A missing file id or no instructions counts as no URL and reports error 4 through
        // onResume.
        if (TextUtils.isEmpty(rsp.getFileId()) || instructions == null || instructions.size() == 0) {
            LogUtils.debug("fileManager-impl", "getUploadUrls: NoUrlError " + fileKey);
            transferImpl.onResume(fileKey);
            return;
        }
        LogUtils.debug("fileManager-impl", "getUploadUrls: onSuccess " + fileKey + "--" + rsp.getFileId());
        UploadMultipartFileResp.MultipartHttpInstruction instruction = instructions.get(0);
        fileInfo.setFileIdentifier(rsp.getFileId());
        fileInfo.setExtra(instruction.getMethod());
        fileInfo.setPartUrls(instruction.getUrlsList());
        // Only message keys of a positive task id update the mapping; isUniqueFile decides whether
        // the new id goes in the third or the second argument of updateFileId.
        if (fileInfo.getTaskId() > 0 && FileTranslateHelper.isMsgFile(fileKey)) {
            if (FileTranslateHelper.isUniqueFile(fileKey))
                ManagerRegistry.getFileAccessManager(fileInfo.getTaskId()).updateFileId(FileTranslateHelper.getMessageKeyPrefix(fileKey), null, rsp.getFileId());
            else
                ManagerRegistry.getFileAccessManager(fileInfo.getTaskId()).updateFileId(FileTranslateHelper.getMessageKeyPrefix(fileKey), rsp.getFileId(), null);
        }
        transferImpl.enqueueNettyUpload(fileKey, false);
    }

    @Override
    public UploadMultipartFileResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
        return UploadMultipartFileResp.parseFrom(pkt.getContent());
    }

    @Override
    public void onError(int code, Packet failPkt) {
        LogUtils.debug("fileManager-impl", "getUploadUrls onError: " + fileKey + "--" + code);
        if (code == 9001)
            transferImpl.notifyError(fileInfo.getLocalPath(), 13);
        else
            onException(new Throwable("" + code), false);
    }

    @Override
    public void onException(Throwable throwable, boolean netError) {
        LogUtils.debug("fileManager-impl", "getUploadUrls onException: " + throwable.getMessage() + "--" + netError);
        // Non-multipart uploads fail at once with 15; multipart ones notify resumable listeners
        // with 15 and schedule UploadRetryRunnable after 5000 ms.
        if (netError) {
            if (!fileInfo.isMultipart())
                fileInfo.onError(fileInfo.getLocalPath(), 15);
            else {
                if (fileInfo.isResumable())
                    transferImpl.notifyError(fileInfo.getLocalPath(), 15);
                FileTranslateHelper.handler.postDelayed(new UploadRetryRunnable(this), 5 * 1000);
            }
        } else
            transferImpl.notifyError(fileInfo.getLocalPath(), 12);
    }
}
