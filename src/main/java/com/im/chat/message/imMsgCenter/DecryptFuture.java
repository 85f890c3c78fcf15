package com.im.chat.message.imMsgCenter;

public class DecryptFuture {
}
