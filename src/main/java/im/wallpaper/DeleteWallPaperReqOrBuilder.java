/*
 * Read accessors for the wallpaper id, as text or UTF-8 bytes, shared by message and Builder.
 */
package im.wallpaper;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface DeleteWallPaperReqOrBuilder extends MessageOrBuilder {
   String getWallpaperId();

   ByteString getWallpaperIdBytes();
}
