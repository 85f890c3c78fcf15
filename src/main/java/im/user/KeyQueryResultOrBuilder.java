/*
 * Read-only view shared by KeyQueryResult and its Builder, so callers read query and ikey from
 * either one.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

import im.Key;
import im.KeyOrBuilder;

public interface KeyQueryResultOrBuilder extends MessageOrBuilder {

    Key getIkey();

    KeyOrBuilder getIkeyOrBuilder();

    KeyQuery getQuery();

    KeyQueryOrBuilder getQueryOrBuilder();

    boolean hasIkey();

    boolean hasQuery();
}
