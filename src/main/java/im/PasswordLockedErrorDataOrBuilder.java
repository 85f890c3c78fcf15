/*
 * Read-only cooldown accessor shared by the message and its builder.
 */
package im;

public interface PasswordLockedErrorDataOrBuilder extends com.google.protobuf.MessageOrBuilder {
    long getCooldown();
}
