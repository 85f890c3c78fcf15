/*
 * Read-only accessors that AlternativePhotos and its builder share: a boolean flag and a repeated
 * list of AlternativePhoto entries, readable as a whole list, by index, by count, or as
 * message-or-builder views.
 */
package im;

import java.util.List;

public interface AlternativePhotosOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    boolean getShowFirstToNonContacts();

    List<AlternativePhotos.AlternativePhoto>
    getPhotosList();

    AlternativePhotos.AlternativePhoto getPhotos(int index);

    int getPhotosCount();

    List<? extends AlternativePhotos.AlternativePhotoOrBuilder>
    getPhotosOrBuilderList();

    AlternativePhotos.AlternativePhotoOrBuilder getPhotosOrBuilder(
            int index);
}
