/*
 * Adds nothing to ImageBrowseActivity and inherits all of its behaviour.
 */
package com.im.chat.chathistorycontent.imagebrowse;

public class StandardImageBrowseActivity extends ImageBrowseActivity {
}
