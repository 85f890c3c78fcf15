/*
 * Declares an empty public class with no fields or methods.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr;

public class OcrCallbackStub {
}
