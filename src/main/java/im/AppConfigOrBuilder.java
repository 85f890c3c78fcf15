package im;

import com.google.protobuf.ByteString;

/**
 * Read access shared by AppConfig and its Builder, so code that only reads the settings can take
 * either. Both link_base_host getters return the same text, as a String or as UTF-8 bytes.
 */
public interface AppConfigOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * 超级群成员上限
     * </pre>
     *
     * <code>int32 super_group_limit = 1;</code>
     */
    int getSuperGroupLimit();

    /**
     * <pre>
     * 链接基础地址
     * </pre>
     *
     * <code>string link_base_host = 2;</code>
     */
    String getLinkBaseHost();

    /**
     * <pre>
     * 链接基础地址
     * </pre>
     *
     * <code>string link_base_host = 2;</code>
     */
    ByteString
    getLinkBaseHostBytes();

    /**
     * <pre>
     * 文件大小上限
     * </pre>
     *
     * <code>int32 file_size_limit = 3;</code>
     */
    int getFileSizeLimit();

    /**
     * <pre>
     * 设备上限值
     * </pre>
     *
     * <code>int32 device_number_limit = 4;</code>
     */
    int getDeviceNumberLimit();

    /**
     * <pre>
     * 会议人数上限
     * </pre>
     *
     * <code>int32 meeting_capacity = 5;</code>
     */
    int getMeetingCapacity();
}
