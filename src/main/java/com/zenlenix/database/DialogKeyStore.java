package com.zenlenix.database;

/**
 * A dialog (group) key of the account: the dialog id (name), the key version (updatedAt) and the
 * serialized sender key record (keyData). RowDialogKeyStoreDao.
 */
public class DialogKeyStore {
    private Long id;
    private String dialog_id;
    private long key_ver;
    private byte[] key_data;

    public DialogKeyStore() {
    }

    public DialogKeyStore(Long id, String dialog_id, long key_ver, byte[] key_data) {
        this.id = id;
        this.dialog_id = dialog_id;
        this.key_ver = key_ver;
        this.key_data = key_data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return dialog_id;
    }

    public void setName(String dialogId) {
        this.dialog_id = dialogId;
    }

    public long getUpdatedAt() {
        return key_ver;
    }

    public void setUpdatedAt(long keyVer) {
        this.key_ver = keyVer;
    }

    public byte[] getKeyData() {
        return key_data;
    }

    public void setKeyData(byte[] keyData) {
        this.key_data = keyData;
    }
}
