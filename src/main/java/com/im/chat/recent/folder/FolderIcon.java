/*
 * Int codes from 0x0 to 0x14 that name folder icons, used as a source-retention marker on int
 * fields and parameters holding such a code. FolderData defaults to ICON_FOLDER, and its checkIcon
 * picks from ICON_CONTACT through ICON_BOT.
 */
package com.im.chat.recent.folder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface FolderIcon {
    int ICON_NONE = 0;

    int ICON_WORK = 0x1;
    int ICON_FAMILY = 0x2;
    int ICON_GAME = 0x3;
    int ICON_SCHOOL = 0x4;
    int ICON_TRAVEL = 0x5;
    int ICON_SPORT = 0x6;
    int ICON_LOVE = 0x7;
    int ICON_FRIEND = 0x8;
    int ICON_PET = 0x9;
    int ICON_FLOWER = 0xA;
    int ICON_READ = 0xB;
    int ICON_ARCHIVE = 0xC;
    int ICON_CONTACT = 0xD;
    int ICON_NONCONTACT = 0xE;
    int ICON_ENCRYPTION = 0xF;
    int ICON_SUPERGROUP = 0x10;
    int ICON_BOT = 0x11;
    int ICON_MUTE = 0x12;
    int ICON_FOLDER = 0x13;
    int ICON_UN_READ_READ = 0x14;
}
