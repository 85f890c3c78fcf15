/*
 * Tracks which byte ranges of one file are already held locally, so the file can be split into
 * parts to read locally and parts still to fetch. Ranges go into a Guava TreeRangeSet, which
 * merges overlapping and touching ranges. getSegments turns the set into an ordered list of LOCAL
 * and NET segments, isComplete checks for full coverage, and toJson and fromJson persist it.
 * Methods that read or change the set are synchronized on the record.
 */
package com.im.common.media.file.playwhiledown;

import com.zenlenix.utils.LogUtils;
import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeSet;
import com.im.common.string.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecord {

    private final String fileId;
    private final long fileLength;
    /**
     * Each entry is open-closed, (first byte - 1, last byte], so a range starting at byte 0 has
     * lower endpoint -1; ranges sharing an endpoint merge into one.
     */
    private TreeRangeSet<Long> ranges = TreeRangeSet.create();

    public DownloadRecord(String fileId, long fileLength) {
        this.fileId = fileId;
        this.fileLength = fileLength;
    }

    private long lastByteIndex() {
        return fileLength - 1;
    }

    private Iterator<Range<Long>> rangeIterator() {
        return ranges.asRanges().iterator();
    }

    public static DownloadRecord fromJson(String json) {
        try {
            JSONObject data = new JSONObject(json);
            String fileId = data.getString("fileId");
            long fileLength = data.getLong("fileLength");
            DownloadRecord r = new DownloadRecord(fileId, fileLength);
            JSONArray array = data.getJSONArray("records");
            for (int i = 0, length = array.length(); i < length; i++) {
                String range = array.getString(i);
                String[] rangeNum = range.split("_");
                // Stored lower endpoints are one below the first byte, so 1 is added back: "-1_99"
                // becomes addRange(0, 99) and re-creates (-1, 99].
                r.addRange(StringUtils2.convert(rangeNum[0], Long.class) + 1, StringUtils2.convert(rangeNum[1], Long.class));
            }
            return r;
        } catch (JSONException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public synchronized void addRange(long start, long end) {
        // Bytes start..end inclusive become (start-1, end]; addRange(0, 99) then addRange(100,
        // 199) leaves the single range (-1, 199]. Range.openClosed throws IllegalArgumentException
        // if end is below start-1.
        ranges.add(Range.openClosed(Math.max(-1, start - 1), end));
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * 获取整个文件的分段
     */
    public synchronized ArrayList<RangeSegment> getSegments() {
        // LOCAL segments keep the stored endpoints, while index is the first byte after the
        // previous range. For a 1000-byte file holding bytes 0..99 and 200..299, the ranges are
        // (-1,99] and (199,299], and the result is LOCAL(-1,99), NET(100,199), LOCAL(199,299),
        // NET(300,999).
        Iterator<Range<Long>> iterator = rangeIterator();
        ArrayList<RangeSegment> ss = new ArrayList<>();
        if (iterator == null || !iterator.hasNext()) {
            // With no ranges, a single NET segment spans the whole file, from -1 to the last byte.
            ss.add(new RangeSegment(Type.NET, -1, lastByteIndex()));
            return ss;
        }
        long index = -1;
        while (iterator.hasNext()) {
            Range<Long> range = iterator.next();
            long localStart = range.lowerEndpoint();
            long localEnd = range.upperEndpoint();
            // A gap before this range is emitted as NET(index, localStart) ahead of the LOCAL
            // segment; a one-byte gap, as with bytes 0..99 then 101..150, gives NET(100,100).
            if (localStart > index || (localStart == index && index != -1)) {
                ss.add(new RangeSegment(Type.NET, index, localStart));
                ss.add(new RangeSegment(Type.LOCAL, localStart, localEnd));
            } else if (index == -1) {
                ss.add(new RangeSegment(Type.LOCAL, localStart, localEnd));
            } else {
                RangeSegment segment = ss.get(ss.size() - 1);
                segment.setEnd(localEnd);
            }
            index = localEnd + 1;
        }
        // Bytes after the last range become a trailing NET segment.
        if (index <= lastByteIndex()) {
            ss.add(new RangeSegment(Type.NET, index, lastByteIndex()));
        }
        return ss;
    }

    public synchronized boolean isComplete() {
        Iterator<Range<Long>> iterator = rangeIterator();
        while (iterator.hasNext()) {
            Range<Long> range = iterator.next();
            long localStart = range.lowerEndpoint();
            long localEnd = range.upperEndpoint();
            // Complete only when one merged range runs from byte 0 (lower endpoint -1) to the last
            // byte.
            if (localStart + 1 == 0 && localEnd == lastByteIndex()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        ranges = TreeRangeSet.create();
    }


    public synchronized String toJson() {
        // Returns an empty string if building the JSON fails.
        String s = "";
        try {
            JSONObject data = new JSONObject();
            data.put("fileId", fileId);
            data.put("fileLength", fileLength);
            JSONArray array = new JSONArray();
            Iterator<Range<Long>> iterator = rangeIterator();
            while (iterator.hasNext()) {
                Range<Long> range = iterator.next();
                // Endpoints are written as stored, lower one exclusive, so bytes 0..99 are saved
                // as "-1_99".
                String tmp = range.lowerEndpoint() + "_" + range.upperEndpoint();
                array.put(tmp);
            }
            data.put("records", array);
            s = data.toString();
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return s;
    }

    @Override
    public String toString() {
        return "DownloadRecord{" +
                "fileId='" + fileId + '\'' +
                ", fileLength=" + fileLength +
                ", records=" + ranges +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int LOCAL = 1;
        int NET = 2;
    }

    public static class RangeSegment {
        int type;
        long start;
        long end;

        public RangeSegment(int type, long start, long end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }

        public int getType() {
            return type;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStart(long start) {
            this.start = start;
        }

        @Override
        public String toString() {
            return "{" + type + "|" + start + "-" + end + "}";
        }
    }

}
