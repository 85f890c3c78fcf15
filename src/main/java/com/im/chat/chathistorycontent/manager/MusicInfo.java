/*
 * Holds audio metadata in public mutable fields, with no validation. toString prints all nine
 * fields in one line for logging.
 */
package com.im.chat.chathistorycontent.manager;

public class MusicInfo {

    public String title;
    public String author;
    public String album;
    public String artist;
    public String mimeType;
    public String bitrate; /* 比特率 */
    public String date;
    public long duration;

    public String coverPic;

    @Override
    public String toString() {
        // Null string fields appear as the text null inside the quotes, because string
        // concatenation converts them.
        return "MusicInfo{" +
                "title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", mime='" + mimeType + '\'' +
                ", artist='" + artist + '\'' +
                ", author='" + author + '\'' +
                ", duration=" + duration +
                ", bitrate='" + bitrate + '\'' +
                ", date='" + date + '\'' +
                ", coverPic='" + coverPic + '\'' +
                '}';
    }
}
