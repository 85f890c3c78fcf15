/*
 * Holds the settings of one file transfer and builds them through chained setters. Each static
 * factory fills a fixed set of fields for one kind of transfer. Fields left unset keep Java
 * defaults (null, false, 0), except position, which starts at -1. The upload-style factories put
 * the local path into fileName, while createDownloadTask and createNamedMultipartDownloadTask fill
 * localPath.
 */
package com.im.common.media.file.fileupdownload;

import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;

public class FileTransferTask {
    /**
     * The flags have no getters; they are package-private and stay false until a setter sets them.
     * No factory sets resumable.
     */
    boolean secret, resumable, original, upload,  small;
    boolean multipart;
    /**
     * Key arrays are stored by reference, so later changes to the caller's array show here.
     */
    byte[] aesKey, encryptedKey;
    String localPath, fileName, thumbnailPath, md5, url;
    long taskId, fileSize;
    FileDownloadListener listener;
    /**
     * Stays -1 unless setPosition is called; no factory sets it.
     */
    int position = -1;
    int type;

    /**
     * Sets fileName, type, key, md5, original and upload=true; taskId stays 0 and no url is set.
     */
    public static FileTransferTask createSessionUploadTask(
            String localPath,
            int type,
            byte[] aesKey,
            String md5,
            boolean original,
            FileDownloadListener listener
    ) {
        return new FileTransferTask()
                .setFileName(localPath)
                .setType(type)
                .setAesKey(aesKey)
                .setMd5(md5)
                .setOriginal(original)
                .setUpload(true)
                .setListener(listener);
    }

    /**
     * 创建一个用于上传媒体的任务
     */
    public static FileTransferTask createMediaTask(
            long taskId,
            String localPath,
            byte[] aesKey,
            FileDownloadListener listener
    ) {
        // Fixes type to 6 and leaves upload false, unlike createSessionUploadTask.
        return new FileTransferTask()
                .setTaskId(taskId)
                .setAesKey(aesKey)
                .setFileName(localPath)
                .setType(6)
                .setListener(listener);
    }

    /**
     * 创建一个用于上传文件的任务
     */
    public static FileTransferTask createUploadTask(
            String localPath,
            int type,
            byte[] aesKey,
            String md5,
            boolean original,
            boolean upload,
            FileDownloadListener listener
    ) {
        // The only factory where the caller chooses the upload flag.
        return new FileTransferTask()
                .setFileName(localPath)
                .setType(type)
                .setUpload(upload)
                .setMd5(md5)
                .setAesKey(aesKey)
                .setOriginal(original)
                .setListener(listener);
    }

    /**
     * 创建一个用于url上传文件的任务
     */
    public static FileTransferTask createUrlUploadTask(
            String path,
            String url,
            byte[] encryptedKey,
            byte[] aesKey,
            int type,
            FileDownloadListener listener) {
        // Carries both aesKey and encryptedKey along with a url, with taskId left at 0.
        return new FileTransferTask().setType(type)
                .setFileName(path)
                .setUrl(url)
                .setAesKey(aesKey)
                .setEncryptedKey(encryptedKey)
                .setUpload(true)
                .setListener(listener);
    }

    /**
     * 创建一个用于分片上传的任务
     */
    public static FileTransferTask createMultipartDownloadTask(
            long taskId,
            String path,
            int type,
            String url,
            byte[] aesKey,
            byte[] encryptedKey,
            FileDownloadListener listener) {
        // The only factory that sets multipart; upload is also set true.
        return new FileTransferTask().setTaskId(taskId)
                .setFileName(path)
                .setType(type)
                .setUrl(url)
                .setAesKey(aesKey)
                .setEncryptedKey(encryptedKey)
                .setMultipart(true)
                .setUpload(true)
                .setListener(listener);
    }

    /**
     * 创建一个用于下载文件的任务
     */
    public static FileTransferTask createDownloadTask(
            long taskId, String localPath, long fileSize, int type, boolean secret, String fid,
            String url, byte[] aesKey, byte[] encryptedKey, FileDownloadListener listener
    ) {
        // fid becomes fileName and localPath holds the save location. fileSize and secret are set
        // only by this factory.
        return new FileTransferTask()
                .setTaskId(taskId)
                .setLocalPath(localPath)
                .setFileSize(fileSize)
                .setType(type)
                .setFileName(fid)
                .setUrl(url)
                .setAesKey(aesKey)
                .setEncryptedKey(encryptedKey)
                .setSecret(secret)
                .setUpload(true)
                .setListener(listener);
    }

    public static FileTransferTask createRemoteTask(long taskId, String name, int type, String path, String md5, byte[] aesKey, byte[] encryptedKey, FileDownloadListener listener) {
        // name goes to fileName and path goes to url.
        return new FileTransferTask()
                .setTaskId(taskId)
                .setType(type)
                .setFileName(name)
                .setMd5(md5)
                .setUrl(path)
                .setAesKey(aesKey)
                .setEncryptedKey(encryptedKey)
                .setUpload(true)
                .setListener(listener);
    }

    /**
     * A multipart download whose file is saved under the given local path.
     */
    public static FileTransferTask createNamedMultipartDownloadTask(long taskId, String path, int type, String url, String localPath, byte[] aesKey, byte[] encryptedKey, FileDownloadListener listener) {
        // Reuses createMultipartDownloadTask and then adds localPath, so the result differs only
        // in that field.
        return createMultipartDownloadTask(taskId, path, type, url, aesKey, encryptedKey, listener).setLocalPath(localPath);
    }

    public static FileTransferTask createLocalTask(String path, int type, String md5, String thumbnailPath) {
        // The only factory that sets small and thumbnailPath, and it attaches no listener.
        return new FileTransferTask()
                .setFileName(path)
                .setUrl(md5)
                .setType(type)
                .setThumbnailPath(thumbnailPath)
                .setSmall(true)
                .setUpload(true);
    }

    /**
     * Each setter assigns one field and returns this so the factories can chain calls; none
     * validates its argument.
     */
    public FileTransferTask setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public FileTransferTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileTransferTask setAesKey(byte[] aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public FileTransferTask setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
        return this;
    }

    public FileTransferTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public FileTransferTask setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public FileTransferTask setType(int type) {
        this.type = type;
        return this;
    }

    public FileTransferTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public FileTransferTask setPosition(int position) {
        this.position = position;
        return this;
    }

    public FileTransferTask setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public FileTransferTask setSecret(boolean secret) {
        this.secret = secret;
        return this;
    }

    public FileTransferTask setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public FileTransferTask setOriginal(boolean original) {
        this.original = original;
        return this;
    }

    public FileTransferTask setUpload(boolean upload) {
        this.upload = upload;
        return this;
    }

    public FileTransferTask setMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public FileTransferTask setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

    public FileTransferTask setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public FileTransferTask setSmall(boolean small) {
        this.small = small;
        return this;
    }
}
