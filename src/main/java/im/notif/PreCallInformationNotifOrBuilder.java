/*
 * Read methods for the nested PreCallInformation field, shared by PreCallInformationNotif and its
 * Builder so callers can read from either one.
 */
package im.notif;

import com.google.protobuf.MessageOrBuilder;

import im.PreCallInformation;
import im.PreCallInformationOrBuilder;

public interface PreCallInformationNotifOrBuilder extends
        MessageOrBuilder {

    PreCallInformation getPreCallInformation();

    PreCallInformationOrBuilder getPreCallInformationOrBuilder();

    boolean hasPreCallInformation();
}
