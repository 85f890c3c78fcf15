/*
 * Builds a table once, when the singleton is created, that maps storage paths seen on the device
 * to other names for the same storage under /mnt, /storage or legacy sdcard paths, then uses it to
 * rewrite and classify file paths. buildPathMap seeds fixed legacy and emulated prefixes. If /mnt
 * has entries, it matches each mounted volume and each /storage and root entry to a /mnt entry by
 * name, with aliasMap renaming, or by equal child count; otherwise it matches root entries to
 * /storage entries. pathList holds the table keys for prefix scans by resolveSdcardPath and
 * isStoragePath, while isExternalPath uses only the fixed sdcardNames list. The constructor fills
 * aliasMap before buildPathMap because that method reads it.
 */
package com.im.common.media.file.browser;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * AndroidSD卡路徑解析類
 */
public class SdcardPathResolver {

    /**
     * These directories are listed by buildPathMap, and the sdcard names serve as substrings and
     * prefixes in the checks.
     */
    private final String rootDir = "/";
    private final String mntDir = "/mnt";
    private final String storageDir = "/storage";
    private final String sdcardDir = "/sdcard";
    private final String extCardDir = "/ext_card";
    private final String extSdcardDir = "/ext_sdcard";

    private static SdcardPathResolver sInstance;

    /**
     * Filled from the key set of pathMap, so its order is HashMap iteration order, which decides
     * ties in resolveSdcardPath.
     */
    private ArrayList<String> pathList; // 路徑映射表中的源路徑
    private HashMap<String, String> pathMap; // 路徑映射表

    /**
     * Prefixes that isExternalPath accepts.
     */
    private ArrayList<String> sdcardNames;
    /**
     * Maps a directory name to the name looked for in /mnt or /storage; for example, a root entry
     * named "sdcard" is matched against "sdcard0".
     */
    private HashMap<String, String> aliasMap;

    private SdcardPathResolver(Context context) {
        initAliasMap();
        initSdcardNames();
        buildPathMap(context);
    }

    private void buildPathMap(Context context) {
        // Runs only once; a second call keeps the existing table.
        if (pathMap != null) {
            return;
        }
        pathMap = new HashMap<>();

        File storageFile;
        File rootFile;
        File mntFile;
        File[] storageFiles = null;
        File[] rootFiles = null;
        File[] mntFiles = null;
        File tmpFile;
        String tmpStr;
        // Null when the context is null; the volume-matching step below then is skipped.
        List<String> storageMaps = getStorageVolumePaths(context);

        // The legacy emulated paths map to /storage/sdcard0 when it exists, otherwise to
        // /mnt/sdcard.
        tmpFile = new File("/storage/sdcard0");
        if (tmpFile.exists()) {
            pathMap.put("/mnt/shell/emulated/legacy", "/storage/sdcard0");
            pathMap.put("/storage/emulated/legacy", "/storage/sdcard0");
            pathMap.put("/storage_int/legacy", "/storage/sdcard0");
            pathMap.put("/mnt/int_storage/legacy", "/storage/sdcard0");
        } else {
            pathMap.put("/mnt/shell/emulated/legacy", "/mnt/sdcard");
            pathMap.put("/storage/emulated/legacy", "/mnt/sdcard");
            pathMap.put("/storage_int/legacy", "/mnt/sdcard");
            pathMap.put("/mnt/int_storage/legacy", "/mnt/sdcard");
        }
        // In the else branch the /storage/emulated key is "/storage/emulated/0", so
        // "/storage/emulated/0/Music" resolves to "/mnt/sdcard/Music".
        tmpFile = new File("/storage/sdcard");
        if (tmpFile.exists()) {
            pathMap.put("/mnt/shell/emulated/", "/storage/sdcard");
            pathMap.put("/storage/emulated/", "/storage/sdcard");
            pathMap.put("/storage_int/", "/storage/sdcard");
            pathMap.put("/mnt/int_storage/", "/storage/sdcard");
        } else {
            pathMap.put("/mnt/shell/emulated/", "/mnt/sdcard");
            pathMap.put("/storage/emulated/0", "/mnt/sdcard");
            pathMap.put("/storage_int/", "/mnt/sdcard");
            pathMap.put("/mnt/int_storage/", "/mnt/sdcard");
        }

        rootFile = new File(rootDir);
        // listFiles returns null for an unreadable directory, and an empty array is also turned
        // into null, so later steps test only for null.
        if (rootFile != null && rootFile.exists() && rootFile.isDirectory()) {
            rootFiles = rootFile.listFiles();
            if (rootFiles != null) {
                if (rootFiles.length <= 0) {
                    rootFiles = null;
                }
            }
        }

        mntFile = new File(mntDir);
        if (mntFile != null && mntFile.exists() && mntFile.isDirectory()) {
            mntFiles = mntFile.listFiles();
            if (mntFiles != null) {
                if (mntFiles.length <= 0) {
                    mntFiles = null;
                }
            }
        }

        storageFile = new File(storageDir);
        if (storageFile != null && storageFile.exists() && storageFile.isDirectory()) {
            storageFiles = storageFile.listFiles();
            if (storageFiles != null) {
                if (storageFiles.length <= 0) {
                    storageFiles = null;
                }
            }
        }

        // The /mnt branch runs whenever /mnt lists at least one entry.
        if (mntFiles != null) {
            // 先匹配掛載的存儲卷路徑
            File subfile;
            if (storageMaps != null) {
                for (int i = 0; i < storageMaps.size(); i++) {
                    tmpStr = storageMaps.get(i);
                    // Volumes already present as keys are skipped. A volume such as
                    // "/storage/sdcard1" maps to "/mnt/sdcard1" when that path exists and is a
                    // directory exactly when the volume is a directory.
                    if (tmpStr != null && pathMap.containsKey(tmpStr) == false) {
                        storageFile = new File(tmpStr);
                        tmpStr = "/mnt/" + storageFile.getName();
                        subfile = new File(tmpStr);
                        if (subfile != null && subfile.exists() && subfile.isDirectory() == storageFile.isDirectory()) {
                            pathMap.put(storageMaps.get(i), tmpStr);
                        } else {
                            // Otherwise the volume maps to the first /mnt directory whose listing
                            // has as many entries as the volume's listing; with 12 entries in
                            // each, the first such directory wins even if its name is unrelated.
                            if (storageFile.isDirectory()) {
                                File[] files0 = storageFile.listFiles();
                                if (files0 != null) {
                                    for (int j = 0; j < mntFiles.length; j++) {
                                        tmpFile = mntFiles[j];
                                        if (tmpFile.isDirectory()) {
                                            File[] files1 = tmpFile.listFiles();
                                            if (files1 != null && files1.length == files0.length) {
                                                pathMap.put(storageMaps.get(i), tmpFile.getPath());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // 匹配/storage下的路徑
            if (storageFiles != null) {
                for (int i = 0; i < storageFiles.length; i++) {
                    storageFile = storageFiles[i];
                    tmpStr = storageFile.getName();
                    // Renaming through aliasMap lets "/storage/sdcard" pair with "/mnt/sdcard0". A
                    // put here overwrites an entry made above for the same key.
                    if (aliasMap.containsKey(tmpStr)) {
                        tmpStr = aliasMap.get(tmpStr);
                    }
                    subfile = null;
                    for (int m = 0; m < mntFiles.length; m++) {
                        tmpFile = mntFiles[m];
                        if (tmpFile.getName().compareTo(tmpStr) == 0) {
                            subfile = tmpFile;
                            break;
                        }
                    }

                    if (subfile != null) {
                        pathMap.put(storageFile.getAbsolutePath(), subfile.getAbsolutePath());
                    }
                }
            }

            // 匹配根目錄下的別名路徑
            if (rootFiles != null) {
                // Root entries pair the same way, for example "/sdcard" with "/mnt/sdcard0" when
                // that exists.
                for (int i = 0; i < rootFiles.length; i++) {
                    storageFile = rootFiles[i];
                    tmpStr = storageFile.getName();
                    if (aliasMap.containsKey(tmpStr)) {
                        tmpStr = aliasMap.get(tmpStr);
                    }
                    subfile = null;
                    for (int m = 0; m < mntFiles.length; m++) {
                        tmpFile = mntFiles[m];
                        if (tmpFile.getName().compareTo(tmpStr) == 0) {
                            subfile = tmpFile;
                            break;
                        }
                    }

                    if (subfile != null) {
                        pathMap.put(storageFile.getAbsolutePath(), subfile.getAbsolutePath());
                    }
                }
            }

        } else {
            // 匹配/storage/和/自己下的路徑
            File subfile;
            // Without /mnt entries, root entries are matched by name to /storage entries, and only
            // if both directories listed something.
            if (storageFiles != null && rootFiles != null) {
                for (int i = 0; i < rootFiles.length; i++) {
                    storageFile = rootFiles[i];
                    tmpStr = storageFile.getName();
                    if (aliasMap.containsKey(tmpStr)) {
                        tmpStr = aliasMap.get(tmpStr);
                    }
                    subfile = null;
                    for (int m = 0; m < storageFiles.length; m++) {
                        tmpFile = storageFiles[m];
                        if (tmpFile.getName().compareTo(tmpStr) == 0) {
                            subfile = tmpFile;
                            break;
                        }
                    }

                    if (subfile != null) {
                        pathMap.put(storageFile.getAbsolutePath(), subfile.getAbsolutePath());
                    }
                }
            }
        }

        // Rebuilt after every put, so the keys of the fixed seed entries are included too.
        pathList = new ArrayList<>();
        Set<String> keyset = pathMap.keySet();
        if (keyset != null) {
            pathList.addAll(keyset);
        }

    }

    private void initSdcardNames() {
        if (sdcardNames != null) {
            return;
        }

        sdcardNames = new ArrayList<>();
        sdcardNames.add(sdcardDir);
        sdcardNames.add(extCardDir);
        sdcardNames.add("/ext_sd");
        sdcardNames.add("/external");
        sdcardNames.add("/extSdCard");
        sdcardNames.add("/externalSdCard");
        sdcardNames.add("/mnt");

    }

    private void initAliasMap() {
        if (aliasMap != null) {
            return;
        }
        aliasMap = new HashMap<String, String>();
        aliasMap.put("sdcard", "sdcard0");
        aliasMap.put("ext_card", "sdcard1");
        aliasMap.put("ext_sd", "sdcard1");
        aliasMap.put("external", "sdcard1");
        aliasMap.put("extSdCard", "sdcard1");
        aliasMap.put("externalSdCard", "sdcard1");

    }

    /**
     * 獲取SD卡文件路徑映射器實例
     */
    public static SdcardPathResolver getInstance(Context context) {

        // The context is read only on the first call; later calls return the existing resolver
        // whatever context they pass.
        if (sInstance == null) {
            synchronized (SdcardPathResolver.class) {
                if (sInstance == null) {
                    sInstance = new SdcardPathResolver(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * 獲取掛載的存儲空間路徑
     */
    public static List<String> getStorageVolumePaths(Context context) {
        // A null context returns null, not an empty list.
        if (context == null) {
            return null;
        }

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> list = new ArrayList<String>();
        try {
            // From Android R on, the public StorageVolume API is used; a volume whose directory is
            // null is left out.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    File dir = volume.getDirectory();
                    if (dir != null) {
                        list.add(dir.getAbsolutePath());
                    }
                }
            } else {
                //android 11以下
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Object result = getVolumeList.invoke(sm);
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    if (path != null && path.length() > 0) {
                        list.add(path);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // When nothing was found, the primary external storage directory is used, but only if its
        // state is "mounted".
        if (list.isEmpty()) {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }

        return list;
    }

    /**
     * 轉換SD卡路徑
     */
    public String resolveSdcardPath(String path) {
        // With no table or an empty input, the path comes back unchanged.
        if (pathMap == null || pathList == null) {
            return path;
        }
        if (pathMap.size() <= 0 || pathList.size() <= 0) {
            return path;
        }

        if (path == null || path.length() <= 0) {
            return path;
        }

        String rp = null;
        String p;
        // The first matching key other than "/sdcard" wins. A "/sdcard" match is only kept in case
        // nothing else matches; for "/sdcard1/x" with keys "/sdcard" and "/sdcard1", the result is
        // "/sdcard1" whatever order they come in.
        for (int i = 0; i < pathList.size(); i++) {
            p = pathList.get(i);
            if (p != null && path.startsWith(p)) {
                if (p.compareTo(sdcardDir) != 0) {
                    rp = p;
                    break;
                } else {
                    rp = p;
                }
            }
        }

        if (rp != null && pathMap.containsKey(rp)) {
            p = pathMap.get(rp);
            if (p != null && p.length() > 0) {
                // replaceFirst reads the key as a regular expression, which matches literally as
                // long as the key contains no regex characters.
                path = path.replaceFirst(rp, p);
                // When nothing follows the new prefix, no '0' is stripped.
                if (path.length() <= p.length()) {
                    return path;
                }
                // With key "/storage/emulated/" and value "/storage/sdcard", the path
                // "/storage/emulated/0/Music" becomes "/storage/sdcard0/Music". Its character at
                // index 15 is '0', and removing the first '0' in the path gives
                // "/storage/sdcard/Music".
                if (path.charAt(p.length()) == '0') {
                    path = path.replaceFirst("0", "");
                }

                return path;
            }
        }

        return path;
    }

    /**
     * 判斷一個路徑是否以路徑映射表中的某個源路徑開頭
     */
    public boolean isStoragePath(String path) {
        // Tests the raw path against the table keys without rewriting it.
        if (path == null || pathList == null) {
            return false;
        }
        if (path.length() <= 0 || pathList.size() <= 0) {
            return false;
        }

        String p;
        for (int i = 0; i < pathList.size(); i++) {
            p = pathList.get(i);
            if (p != null && path.startsWith(p)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判斷一個路徑是否是系統的SD卡路徑
     */
    public boolean isSdcardPath(String path) {
        if (path == null || path.length() <= 0) {
            return false;
        }

        // The path is rewritten first and then checked for the sdcard names anywhere inside it, so
        // "/storage/sdcard0/a" counts because it contains "/sdcard".
        path = resolveSdcardPath(path);
        if (path == null || path.length() <= 0) {
            return false;
        }

        if (path.contains(sdcardDir) || path.contains(extCardDir) || path.contains(extSdcardDir)) {
            return true;
        }

        return false;
    }

    /**
     * 判斷一個路徑是否以已知的SD卡目錄名開頭
     */
    public boolean isExternalPath(String path) {
        // Plain prefix test with no rewriting; because "/mnt" is in the list, any path under /mnt
        // counts, and so does "/sdcard0/x" because it starts with "/sdcard".
        if (path == null || sdcardNames == null) {
            return false;
        }
        if (path.length() <= 0 || sdcardNames.size() <= 0) {
            return false;
        }

        String sdPath;
        for (int i = 0; i < sdcardNames.size(); i++) {
            sdPath = sdcardNames.get(i);
            if (sdPath != null && path.startsWith(sdPath)) {
                return true;
            }
        }

        return false;
    }
}
