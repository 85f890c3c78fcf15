package im.chat;

/**
 * Read access shared by ArchivedDialogs and its Builder, so callers can read either one without
 * building. Zero returned for lastUpdated or updatedBy means the field was zero or absent; the two
 * cannot be told apart.
 */
public interface ArchivedDialogsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:im.chat.ArchivedDialogs)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @return A list containing the dialogIds.
   */
  java.util.List<String>
      getDialogIdsList();
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @return The count of dialogIds.
   */
  int getDialogIdsCount();
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @param index The index of the element to return.
   * @return The dialogIds at the given index.
   */
  String getDialogIds(int index);
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @param index The index of the value to return.
   * @return The bytes of the dialogIds at the given index.
   */
  com.google.protobuf.ByteString
      getDialogIdsBytes(int index);

  /**
   * <pre>
   * The last time when the dialogs are updated.
   * </pre>
   *
   * <code>int64 last_updated = 2;</code>
   * @return The lastUpdated.
   */
  long getLastUpdated();

  /**
   * <code>int32 updated_by = 3;</code>
   * @return The updatedBy.
   */
  int getUpdatedBy();
}
