/*
 * Reads GIF files from disk by walking the block stream directly. readInfo collects the screen
 * size and the application, comment and plain-text extension contents without decoding any pixels.
 * decodeFrames and streamFrames cut each image block out of the file and wrap it with the file's
 * own header, global color table and latest graphic control block, giving a one-image GIF in
 * memory. They decode that with BitmapFactory and composite it over earlier frames according to
 * the disposal method. decodeFrames keeps every composed frame in a GifInfo, while streamFrames
 * reuses two bitmaps, hands each frame to a GifListener and can loop.
 */
package com.im.common.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * gif格式处理工具类
 */
public class GifUtils
{
    /**
     * Frame delay in milliseconds, used until the first graphic control extension supplies one;
     * decoded delays are also converted to milliseconds, so both share one unit.
     */
    private static final int DEFAULT_DELAY = 60;

    /**
     * gif头信息
     */
    public static class GifInfo
    {
        /**
         * 应用扩展标识(8字节)
         */
        public String appName;
        /**
         * 应用扩展认证码(3字节)
         */
        public String appCode;
        /**
         * 应用扩展数据
         */
        public String appData;
        /**
         * 注释扩展内容
         */
        public String comment;
        /**
         * 纯文本扩展内容
         */
        public String text;

        /**
         * Logical screen width and height from header bytes 6 to 9, little-endian, so each is in
         * 1..65535 once a parse succeeds; every frame bitmap built by decodeFrames has this size.
         */
        public int width;
        public int height;
        /**
         * 解码后的帧
         */
        public ArrayList<GifFrame> frames;
    }

    /**
     * gif帧
     */
    public static class GifFrame
    {
        /**
         * Full logical-screen bitmap with this image already composited over the earlier frames,
         * not the raw image block alone.
         */
        public Bitmap bitmap;
        /**
         * Display time in milliseconds: the control block's hundredths of a second times ten, or
         * DEFAULT_DELAY when no control block was seen yet.
         */
        public long delay;
    }

    /**
     * gif监听器
     */
    public static interface GifListener
    {
        /**
         * 帧数据就绪
         * @param path
         * @param bm
         * @param w
         * @param h
         * @param d
         * @param obj
         * @return false则停止解码
         */
        public boolean onFrame(String path, Bitmap bm, int w, int h, int d, Object obj);

        /**
         * 是否循环数据
         * @param path
         * @param obj
         * @return
         */
        public boolean onLoop(String path, Object obj);

        /**
         * 错误
         * @param path
         * @param err
         * @param obj
         */
        public void onError(String path, String err, Object obj);
    }


    /**
     * 读取gif头信息及扩展内容(不解码帧)
     * @param path
     * @return
     */
    public static GifInfo readInfo(String path)
    {
        // Returns null for an empty path, a missing file, a bad signature or a zero dimension;
        // once the header passes, a GifInfo is returned even if later reads fail, holding whatever
        // extension fields were filled so far.
        if (path == null || path.length() <= 0)
            return null;
        path = path.replace("file://", "");
        File file = new File(path);
        if (!file.exists() || !file.isFile())
        {
            return null;
        }
        RandomAccessFile gif = null;
        GifInfo info = null;
        try
        {
            gif = new RandomAccessFile(file, "r");
            // Eleven bytes cover the 6-byte signature and version plus width, height and the
            // packed flags byte; the background index and aspect bytes 11 and 12 are read together
            // with the color table below.
            byte[] buf = new byte[11];
            gif.read(buf);
            // Only the three signature bytes are compared; the version bytes 3 to 5 are not
            // checked.
            if (buf[0] != 0x47 || buf[1] != 0x49 || buf[2] != 0x46)
                return null;
            // Little-endian 16-bit values: bytes 0x40 0x01 give 0x40 + (0x01 << 8) = 320.
            int sw = (buf[6] & 0xff) + ((buf[7] & 0xff) << 8);
            int sh = (buf[8] & 0xff) + ((buf[9] & 0xff) << 8);
            if (sw <= 0 || sh <= 0)
                return null;
            info = new GifInfo();
            info.width = sw;
            info.height = sh;
            // Bit 7 of the packed byte flags a global color table, and the low three bits n give
            // 2^(n+1) entries of 3 bytes each; for n = 7 that is 256 entries, so tsz = 13 + 768 =
            // 781.
            boolean has = (buf[10] & 0x80) != 0;
            int cnt = buf[10] & 7;
            //头部加全局颜色表长度
            int tsz = has ? (int)(13 + Math.pow(2.0, cnt + 1) * 3) : 13;
            byte[] head = new byte[tsz];
            System.arraycopy(buf, 0, head, 0, 11);
            // Reads the rest of the header and the whole global color table so the file is
            // positioned at the first block introducer; the table itself is not used further here.
            gif.read(head, 11, tsz - 11);
            byte[] sep = new byte[1];
            //应用程式扩展名
            byte[] app = new byte[8];
            // sep holds one byte at a time: a block introducer at the top of the loop, and
            // sub-block lengths inside the branches.
            gif.readFully(sep);
            int len;
            // Walks the blocks one introducer at a time; it stops at the trailer 0x3b, at an
            // unknown extension label, once all five text fields are filled, or when a read runs
            // past the end and the EOFException is caught below.
            while (true)
            {
                //图像结束
                if (sep[0] == 0x3b)
                {
                    break;
                }
                //图像描述及数据，跳过
                if (sep[0] == 0x2c)
                {
                    // The image descriptor after the 0x2c introducer holds left, top, width and
                    // height (2 bytes each) and a packed byte.
                    byte[] dsc = new byte[9];
                    gif.readFully(dsc);
                    // A local color table follows the same size rule as the global one: the low
                    // three bits n give 2^(n+1) * 3 bytes.
                    if ((dsc[8] & 0x80) != 0)
                        gif.skipBytes((int)(Math.pow(2.0, (dsc[8] & 7) + 1) * 3));
                    //跳过LZW编码长度
                    gif.skipBytes(1);
                    // Image data is a chain of sub-blocks, each a length byte followed by that
                    // many bytes and ended by a zero length; only the lengths are read here.
                    gif.readFully(sep);
                    len = sep[0] & 0xff;
                    while (len != 0)
                    {
                        gif.skipBytes(len);
                        gif.readFully(sep);
                        len = sep[0] & 0xff;
                    }
                }
                // After an image block sep holds the zero terminator, so this test fails and the
                // loop moves on to the next introducer.
                if (sep[0] == 0x21)
                {
                    //扩展名
                    gif.readFully(sep);
                    byte ext = sep[0];
                    //图像控制
                    if (ext == (byte)0xf9)
                    {
                        // A graphic control extension has a fixed layout of block size, packed
                        // byte, two delay bytes, transparent index and terminator, six bytes in
                        // all, none needed here.
                        gif.skipBytes(6);
                    }
                    //应用扩展
                    else if (ext == (byte)0xff)
                    {
                        // Skips the block size byte, then reads the 8-byte identifier and 3-byte
                        // code that follow it.
                        gif.readFully(sep);
                        gif.read(app);
                        // Bytes become text with the platform default charset; a later application
                        // extension overwrites the fields set by an earlier one.
                        String appName = new String(app);
                        byte[] bs = new byte[3];
                        gif.read(bs);
                        String appCode = new String(bs);
                        // Reads the first sub-block length; the data sub-blocks are concatenated
                        // into appData until a zero length.
                        gif.readFully(sep);
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            len = sep[0] & 0xff;
                        }
                        info.appName = appName;
                        info.appCode = appCode;
                        info.appData = bulder.toString();
                    }
                    //注释扩展
                    else if (ext == (byte)0xfe)
                    {
                        // A comment extension has no fixed header; its sub-blocks start right
                        // after the label.
                        gif.readFully(sep);
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            byte[] bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            len = sep[0] & 0xff;
                        }
                        info.comment = bulder.toString();
                    }
                    //文本扩展
                    else if (ext == 0x01)
                    {
                        // A plain text extension carries a 13-byte fixed part (a size byte plus 12
                        // bytes of grid and color settings) before its text sub-blocks.
                        gif.skipBytes(13);
                        gif.readFully(sep);
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            byte[] bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            len = sep[0] & 0xff;
                        }
                        info.text = bulder.toString();
                    }
                    //未知扩展
                    else
                    {
                        // An unrecognized label ends the scan, as the loop has no rule for
                        // stepping over it.
                        break;
                    }
                }
                // Stops as soon as all five text fields are set, so later extensions of the same
                // kinds are not read.
                if (info.appName != null && info.appCode != null && info.appData != null && info.comment != null && info.text != null)
                {
                    break;
                }
                // Reads the next introducer; at end of file readFully throws EOFException, which
                // is logged and leaves the partial info to be returned.
                gif.readFully(sep);
            }
        }
        catch (OutOfMemoryError oe)
        {
            LogUtils.logException(oe);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        finally
        {
            // The file is closed on every path, including the early returns inside the try.
            if (gif != null)
            {
                try
                {
                    gif.close();
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        }
        return info;
    }

    /**
     * 解码gif数据(分拆成多帧)
     * @param path
     * @return
     */
    public static GifInfo decodeFrames(String path)
    {
        // Returns null under the same path and header rules as readInfo; otherwise a GifInfo whose
        // frames list stays null when no image decodes, and which keeps the frames decoded before
        // any error.
        if (path == null || path.length() <= 0)
            return null;
        path = path.replace("file://","");
        File file = new File(path);
        if (!file.exists() || !file.isFile())
        {
            return null;
        }
        RandomAccessFile gif = null;
        GifInfo info = null;
        try
        {
            byte[] buf = new byte[11];
            gif = new RandomAccessFile(file, "r");
            gif.read(buf);
            if (buf[0] != 0x47)
                return null;
            if (buf[1] != 0x49)
                return null;
            if (buf[2] != 0x46)
                return null;
            int sw = (buf[6] & 0xff) + ((buf[7] & 0xff) << 8);
            int sh = (buf[8] & 0xff) + ((buf[9] & 0xff) << 8);
            if (sw <= 0 || sh <= 0)
                return  null;
            //
            info = new GifInfo();
            info.width = sw;
            info.height = sh;
            boolean has = (buf[10] & 0x80) != 0;
            int cnt = buf[10] & 7;
            int tsz = has ? (int)(13 + Math.pow(2.0, cnt + 1) * 3) : 13;
            byte[] head = new byte[tsz];
            System.arraycopy(buf, 0, head, 0, 11);
            // ofs tracks the file position by hand so later seeks can return to the start of an
            // image block; after the header it equals tsz.
            gif.read(head, 11, tsz - 11);
            int ofs = tsz;
            //
            int bkg = 0;
            // The background color is looked up in the global table by the index in header byte
            // 11; it stays 0 without a table or when the index is past the table's end.
            if (has)
            {
                //背景色
                int bki = head[11] & 0xff;
                // cnt is reused here as the entry count, e.g. size bits 3 give 2^4 = 16 entries.
                cnt = (int)Math.pow(2.0, cnt + 1);
                if (bki < cnt)
                {
                    int[] pcs = new int[cnt];
                    for (int i = 0; i < cnt; i ++)
                    {
                        int sec = 13 + i * 3;
                        // Entry i starts at 13 + 3i in the header buffer and its three bytes pack
                        // into 0xRRGGBB with no alpha byte, so bkg's alpha is zero.
                        pcs[i] = ((head[sec] & 0xff) << 16) + ((head[sec + 1] & 0xff) << 8) + (head[sec + 2] & 0xff);
                    }
                    bkg = pcs[bki];
                }
            }
            //
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // One Paint is shared by all frames; its transfer mode is switched to CLEAR to wipe
            // each new bitmap and then to SRC.
            PorterDuffXfermode mdCLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            PorterDuffXfermode mdSRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);
            //图像控制扩展
            byte[] tag = {0x21, (byte)0xf9, 4, 0, 0, 0, 0, 0};
            //
            byte[] sep = new byte[1];
            //应用程式扩展名
            byte[] app = new byte[8];
            //图像描述
            byte[] dsc = new byte[9];
            //图像数据在单帧缓存中的起始位置
            int oft = tsz + 8;
            //
            int scl = sw * sh;
            //
            int tri = oft + scl;
            // 先读1个byte以开始进入循环
            gif.readFully(sep);
            // After this, ofs points one past the introducer just read.
            ofs += 1;
            //[页面处理类型]
            int dis = 0;
            // img is the in-memory one-image GIF: header and global table (tsz bytes), the 8-byte
            // control block from tag at tsz, the raw image block at oft = tsz + 8, then one
            // trailer byte. It is allocated once with tri + 1 = tsz + 8 + sw*sh + 1 bytes.
            byte[] img = null;
            //上上帧
            Bitmap auls = null;
            //透明标识
            int prv = 0;
            //上一帧
            Bitmap curr = null;
            //是否跳过添加帧
            boolean skip = false;
            //持续时间
            int ctd = DEFAULT_DELAY;
            int len;
            // Each pass handles the introducer in sep and reads the next one at the bottom; the
            // control values in tag, prv, dis and ctd apply to the following image block and carry
            // over until another control extension replaces them.
            while (true)
            {
                //图像结束
                if (sep[0] == 0x3b)
                {
                    break;
                }
                if (sep[0] == 0x2c)
                {
                    //包含标记
                    ofs -= 1;
                    gif.read(dsc);
                    // Frame width and height come from descriptor bytes 4 to 7 and are only
                    // compared with the screen size; the offset bytes 0 to 3 are copied with the
                    // block and not read here.
                    int fw = (dsc[4] & 0xff) + ((dsc[5] & 0xff) << 8);
                    int fh = (dsc[6] & 0xff) + ((dsc[7] & 0xff) << 8);
                    //是否带图片局部颜色表
                    boolean loc = (dsc[8] & 0x80) != 0;
                    // len counts the introducer, 9 descriptor bytes and any local table, e.g. a
                    // local table with bits 1 gives 10 + 4 * 3 = 22.
                    int bits = dsc[8] & 7;
                    //图像描述加局部颜色表长度
                    len = loc ? (int)(10 + Math.pow(2.0, bits + 1) * 3) : 10;
                    //跳过LZW编码长度
                    gif.seek(ofs + len + 1);
                    gif.readFully(sep);
                    // sum starts at len plus the LZW size byte plus the first length byte, and
                    // each sub-block adds its data and the next length byte, so the final zero
                    // terminator is included. Example: no local table and one 5-byte sub-block
                    // give 12 + 6 = 18 bytes.
                    int sum = len + 1 + 1;
                    while (true)
                    {
                        len = sep[0] & 0xff;
                        if (len == 0)
                        {
                            break;
                        }
                        gif.skipBytes(len);
                        gif.readFully(sep);
                        sum += (len + 1);
                    }
                    // 创建单帧缓存并拷贝头部
                    if (img == null)
                    {
                        img = new byte[tri + 1];
                        System.arraycopy(head, 0, img, 0, tsz);
                    }
                    // 帧尺寸与图片不同且不透明时修改[页面处理类型]
                    if (prv == 0 && (fw != sw || fh != sh))
                    {
                        // For an opaque image smaller than the screen the packed byte is rebuilt;
                        // the result always has bit 0, the transparent color flag, set. Example:
                        // pk = 0x04 with dis = 1 gives 0 | (0 | 1) | 1 = 1, written by toHexPadded
                        // as "01" and parsed back to 0x01. The change stays in tag for later
                        // images until the next control extension.
                        byte pk = tag[3];
                        tag[3] = (byte)Integer.parseInt(toHexPadded((pk & 2) >> 1 | ((pk & 0xe0) >> 5 | dis) | 1, 2), 16);
                    }
                    // Places the latest control block right before the image block; before any
                    // control extension is read, this is the template with zero flags, delay and
                    // transparent index.
                    System.arraycopy(tag, 0, img, tsz, 8);
                    // 源码：eof
                    sep[0] = 0x3b;
                    // sep was just set to the trailer byte and serves as its source for the copy
                    // below; the next introducer is read into sep only at the bottom of the loop.
                    gif.seek(ofs);
                    int end;
                    // A block longer than sw*sh bytes is cut to fit img and the rest of it is
                    // skipped in the file; either way end is the length of the GIF now built in
                    // img.
                    if (sum <= scl)
                    {
                        gif.read(img, oft, sum);
                        System.arraycopy(sep, 0, img, oft + sum, 1);
                        end = oft + (sum + 1);
                    }
                    else
                    {
                        gif.read(img, oft, scl);
                        gif.skipBytes(sum - scl);
                        System.arraycopy(sep, 0, img, tri, 1);
                        end = oft + (scl + 1);
                    }
                    // Moves ofs past the block's zero terminator, matching the file position after
                    // the read and skip above.
                    ofs = sum + ofs;
                    try
                    {
                        BitmapFactory.Options opt ;
                        opt = new BitmapFactory.Options();
                        opt.inMutable = true;
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // Decodes only the first end bytes of img, the one-image GIF just
                        // assembled; a null result skips this frame.
                        Bitmap frame = BitmapFactory.decodeByteArray(img, 0, end, opt);
                        if (frame != null)
                        {
                            //创建一个显示图片的对象
                            Bitmap aula = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(aula);
                            //填充原图片区域
                            paint.setXfermode(mdCLEAR);
                            // Wipes the new bitmap to transparent before the layers are drawn.
                            canvas.drawPaint(paint);
                            //图像合并
                            paint.setXfermode(mdSRC);
                            //画布背景
                            canvas.drawColor(bkg);
                            //帧的下面处理[页面处理类型]
                            if (dis == 1)
                            {
                                // Disposal 1, which also covers an unset method mapped from 0,
                                // keeps the previous composed frame underneath; with no previous
                                // frame the bitmap starts empty.
                                if (curr != null)
                                {
                                    // Bitmaps are drawn with a null Paint, so the SRC mode set on
                                    // paint affects only drawPaint.
                                    canvas.drawBitmap(curr, 0, 0, null);
                                    skip = false;
                                }
                                else
                                    skip = false;
                            }
                            //帧缓存(3)
                            else if (dis != 2 && dis == 3 && auls != null)
                            {
                                // Disposal 3 restores the frame before the previous one, kept in
                                // auls; disposal 2 leaves only the cleared background under the
                                // new image.
                                canvas.drawBitmap(auls, 0, 0, null);
                            }
                            //用透明背景绘制帧
                            canvas.drawBitmap(frame, 0, 0, null);
                            // gf pairs the composed bitmap with the delay from the most recent
                            // control extension.
                            GifFrame gf = new GifFrame();
                            gf.bitmap = aula;
                            gf.delay = ctd;
                            if (!skip)
                            {
                                // frames is created lazily, so it stays null when no image
                                // decodes.
                                if (info.frames == null)
                                {
                                    info.frames = new ArrayList<>();
                                }
                                info.frames.add(gf);
                            }
                            //
                            auls = curr;
                            // Shifts the history: auls becomes the frame before last and curr the
                            // frame just composed, as disposal methods 1 and 3 need.
                            curr = aula;
                        }
                    }
                    catch (OutOfMemoryError oe)
                    {
                        // OutOfMemoryError ends decoding and keeps the frames built so far; other
                        // exceptions skip only this image and continue with the next block.
                        LogUtils.logException(oe);
                        break ;
                    }
                    catch (Exception e)
                    {
                        LogUtils.logException(e);
                    }
                }
                else if (sep[0] == 0x21)
                {
                    //扩展名
                    gif.readFully(sep);
                    // Every byte consumed is added to ofs so it keeps matching the file position
                    // for the next image block's seek.
                    ofs += 1;
                    byte ext = sep[0];
                    //图像控制
                    if (ext == (byte)0xf9)
                    {
                        tag[0] = 0x21;
                        tag[1] = (byte)0xf9;
                        // Copies block size, packed byte, delay, transparent index and terminator
                        // into tag bytes 2 to 7, so tag is a complete control block ready to
                        // prepend to the next image.
                        gif.read(tag, 2, 6);
                        ofs += 6;
                        //最低位为1则支持透明度
                        prv = tag[3] & 1;
                        //[页面处理类型]
                        dis = (tag[3] & 0x1c) >> 2;
                        // Packed bit 0 is the transparent color flag and bits 2 to 4 the disposal
                        // method, with 0 treated as 1. Example: packed 0x09 gives prv = 1 and dis
                        // = 0x08 >> 2 = 2.
                        if (dis == 0)
                            dis = 1;
                        // The delay is stored in hundredths of a second, little-endian; bytes 0x0a
                        // 0x00 give 10 * 10 = 100 ms.
                        ctd = ((tag[4] & 0xff) + ((tag[5] & 0xff) << 8)) * 10;
                    }
                    //应用扩展
                    else if (ext == (byte)0xff)
                    {
                        gif.readFully(sep);
                        ofs += 1;
                        gif.read(app);
                        String appName = new String(app);
                        byte[] bs = new byte[3];
                        gif.read(bs);
                        String appCode = new String(bs);
                        gif.readFully(sep);
                        // Counts the 8 identifier bytes, the 3 code bytes and the first sub-block
                        // length together.
                        ofs += (8 + 3 + 1);
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            ofs += (len + 1);
                            len = sep[0] & 0xff;
                        }
                        // As in readInfo, a later extension of the same kind replaces these
                        // fields.
                        info.appName = appName;
                        info.appCode = appCode;
                        info.appData = bulder.toString();
                    }
                    //注释扩展
                    else if (ext == (byte)0xfe)
                    {
                        gif.readFully(sep);
                        ofs += 1;
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            byte[] bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            ofs += (len + 1);
                            len = sep[0] & 0xff;
                        }
                        info.comment = bulder.toString();
                    }
                    //文本扩展
                    else if (ext == 0x01)
                    {
                        gif.skipBytes(13);
                        ofs += 13;
                        gif.readFully(sep);
                        ofs += 1;
                        len = sep[0] & 0xff;
                        StringBuilder bulder = new StringBuilder();
                        while (len != 0)
                        {
                            byte[] bs = new byte[len];
                            gif.read(bs);
                            bulder.append(new String(bs));
                            gif.readFully(sep);
                            ofs += (len + 1);
                            len = sep[0] & 0xff;
                        }
                        info.text = bulder.toString();
                    }
                    //未知扩展
                    else
                    {
                        // An unknown label ends decoding with the frames collected so far.
                        break;
                    }
                }
                // Reads the next introducer; reaching end of file without a trailer throws
                // EOFException, which is caught below with the decoded frames kept.
                gif.readFully(sep);
                ofs += 1;
            }
        }
        catch (OutOfMemoryError oe)
        {
            LogUtils.logException(oe);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        finally
        {
            if (gif != null)
            {
                try
                {
                    gif.close();
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        }
        return info;
    }

    /**
     * Formats value as uppercase hex exactly len digits long: shorter strings are zero-padded on
     * the left and longer ones keep only their last len digits. Examples: (1, 2) gives "01" and
     * (0x1AB, 2) gives "AB"; a negative value keeps the low digits of its 8-digit two's-complement
     * form.
     */
    private static String toHexPadded(int value, int len)
    {
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() < len)
        {
            while (hex.length() <len)
                hex = "0" + hex;
        }
        else if (hex.length() > len)
        {
            hex = hex.substring(hex.length() - len);
        }
        return  hex;
    }

    /**
     * Checks only the first ten bytes, the signature and a nonzero width and height, without
     * walking any block; exceptions are logged and give false.
     */
    public static boolean isValidGif(String path)
    {
        if (path == null || path.length() <= 0)
            return false;
        path = path.replace("file://", "");
        File file = new File(path);
        if (!file.exists() || !file.isFile())
        {
            return  false;
        }
        boolean ret = false;
        FileInputStream stm = null;
        try
        {
            stm = new FileInputStream(file);
            byte[] buf = new byte[10];
            stm.read(buf);
            if (buf[0] != 0x47)
                return false;
            if (buf[1] != 0x49)
                return false;
            if (buf[2] != 0x46)
                return false;
            // 图形尺寸
            int sw = (buf[6] & 0xff) + ((buf[7] & 0xff) << 8);
            int sh = (buf[8] & 0xff) + ((buf[9] & 0xff) << 8);
            if (sw <= 0 || sh <= 0)
                return  false;
            ret = true;
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        finally
        {
            if (stm != null)
            {
                try
                {
                    stm.close();
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        }
        return  ret;
    }

    /**
     * 逐帧解码gif并通过监听器回调
     * @param path
     * @param userData
     * @param lsn
     * @return
     */
    public static boolean streamFrames(String path, Object userData, GifListener lsn)
    {
        // Returns false for a null listener, an empty path, a missing file, a bad header or an
        // exception outside frame decoding. Otherwise it returns true, including when the listener
        // stops it, a frame's decode throws, or memory runs out.
        if (lsn == null || path == null || path.length() <= 0)
            return false;
        path = path.replace("file://","");
        File file = new File(path);
        if (!file.exists() || !file.isFile())
        {
            return  false;
        }
        RandomAccessFile gif = null;
        try
        {
            // 已读数据
            byte[] buf = new byte[11];
            gif = new RandomAccessFile(file, "r");
            gif.read(buf);
            if (buf[0] != 0x47)
                return false;
            if (buf[1] != 0x49)
                return false;
            if (buf[2] != 0x46)
                return false;
            // 图形尺寸
            int sw = (buf[6] & 0xff) + ((buf[7] & 0xff) << 8);
            int sh = (buf[8] & 0xff) + ((buf[9] & 0xff) << 8);
            if (sw <= 0 || sh <= 0)
                return  false;
            // 是否带全局颜色表
            boolean has = (buf[10] & 0x80) != 0;
            // 颜色索引
            int cnt = buf[10] & 7;
            // 头部加全局颜色表长度
            int tsz = has ? (int)(13 + Math.pow(2.0, cnt + 1) * 3) : 13;
            byte[] head = new byte[tsz];
            System.arraycopy(buf, 0, head, 0, 11);
            gif.read(head, 11, tsz - 11);
            // ofs stays at the first introducer's position (tsz) for the whole call and is the
            // seek target for each restart.
            int ofs = tsz;
            // 背景色
            int bkg = 0;
            if (has)
            {
                int bki = head[11] & 0xff;
                // 数字颜色索引指示
                cnt = (int)Math.pow(2.0, cnt + 1);
                if (bki < cnt)
                {
                    int[] pcs = new int[cnt];
                    for (int i = 0; i < cnt; i ++)
                    {
                        // 色彩空间为3
                        int sec = 13 + i * 3;
                        pcs[i] = ((head[sec] & 0xff) << 16) + ((head[sec + 1] & 0xff) << 8) + (head[sec + 2] & 0xff);
                    }
                    bkg = pcs[bki];
                }
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            PorterDuffXfermode mdCLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            PorterDuffXfermode mdSRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);
            byte[] tag = {0x21, (byte)0xf9, 4, 0, 0, 0, 0, 0};
            byte[] sep = new byte[1];
            byte[] dsc = new byte[9];
            // Same buffer layout as decodeFrames: header at 0, control block at tsz, image block
            // at oft, trailer at most at tri.
            int oft = tsz + 8;
            int scl = sw * sh;
            int tri = oft + scl;
            gif.readFully(sep);
            // 第一个数据块的位置，循环时从这儿重新开始
            int start = ofs + 1;
            // pos tracks the file position past the current introducer, as ofs does in
            // decodeFrames; a restart resets it to start.
            int pos = start;
            // 两个帧缓存在0或1之间切换
            int ind = 0;
            // [页面处理类型]
            int dis = 0;
            // 透明标识
            int prv = 0;
            // 是否暂不回调当前帧
            boolean skip = false;
            // 循环延迟
            int ctd = DEFAULT_DELAY;
            byte[] img = null;
            // Two bitmaps are used in turn, so a bitmap passed to onFrame is cleared and redrawn
            // two frames later; a listener that keeps a frame beyond that must copy it.
            Bitmap frameA = null;
            Bitmap frameB = null;
            Canvas canvasA = null;
            Canvas canvasB = null;
            // 当前绘制的帧
            Bitmap shown = null;
            // 上一帧
            Bitmap curr = null;
            // 上上帧
            Bitmap auls = null;
            int len;
            // Each pass handles the introducer in sep; the bottom of the loop reads the next one
            // and, at the trailer, asks onLoop whether to rewind.
            frames:
            while (true)
            {
                // 分离图
                if (sep[0] == 0x2c)
                {
                    // 包含标记
                    int cfpos = pos - 1;
                    // 帧头
                    gif.read(dsc);
                    int fw = (dsc[4] & 0xff) + ((dsc[5] & 0xff) << 8);
                    int fh = (dsc[6] & 0xff) + ((dsc[7] & 0xff) << 8);
                    // 是否带局部颜色表
                    boolean loc = (dsc[8] & 0x80) != 0;
                    int bits = dsc[8] & 7;
                    // 图像描述加局部颜色表长度
                    len = loc ? (int)(10 + Math.pow(2.0, bits + 1) * 3) : 10;
                    // 跳过LZW编码长度
                    gif.seek(cfpos + len + 1);
                    // cfpos is the introducer's position; the seek lands on the first sub-block
                    // length past the descriptor, local table and LZW size byte, and the block
                    // size is summed as in decodeFrames.
                    gif.readFully(sep);
                    int sum = len + 1 + 1;
                    while (true)
                    {
                        len = sep[0] & 0xff;
                        if (len == 0)
                        {
                            break;
                        }
                        gif.skipBytes(len);
                        gif.readFully(sep);
                        sum += (len + 1);
                    }
                    // 创建单帧缓存并拷贝头部
                    if (img == null)
                    {
                        img = new byte[tri + 1];
                        System.arraycopy(head, 0, img, 0, tsz);
                    }
                    // 帧尺寸与图片不同且不透明时修改[页面处理类型]
                    if (prv == 0 && (fw != sw || fh != sh))
                    {
                        byte pk = tag[3];
                        // Same packed-byte rewrite as in decodeFrames for opaque images smaller
                        // than the screen.
                        tag[3] = (byte)Integer.parseInt(toHexPadded((pk & 2) >> 1 | ((pk & 0xe0) >> 5 | dis) | 1, 2), 16);
                    }
                    System.arraycopy(tag, 0, img, tsz, 8);
                    // 源码：eof
                    sep[0] = 0x3b;
                    gif.seek(cfpos);
                    int end;
                    if (sum <= scl)
                    {
                        gif.read(img, oft, sum);
                        System.arraycopy(sep, 0, img, oft + sum, 1);
                        end = oft + (sum + 1);
                    }
                    else
                    {
                        gif.read(img, oft, scl);
                        gif.skipBytes(sum - scl);
                        System.arraycopy(sep, 0, img, tri, 1);
                        end = scl + 1 + oft;
                    }
                    // pos moves past the block's zero terminator, matching the file position after
                    // the read and skip.
                    pos = cfpos + sum;
                    try
                    {
                        BitmapFactory.Options opt ;
                        opt = new BitmapFactory.Options();
                        opt.inMutable = true;
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap frame = BitmapFactory.decodeByteArray(img, 0, end, opt);
                        // A null decode is reported through onError with a null message, and the
                        // loop goes on to the next block.
                        if (frame == null)
                        {
                            lsn.onError(path, null, userData);
                        }
                        else
                        {
                            Canvas canvas;
                            // ind picks this frame's bitmap: 0 uses frameA and 1 uses frameB, each
                            // created with its Canvas on first use; it then toggles, so frames 0,
                            // 1, 2 use A, B, A.
                            if (ind == 0)
                            {
                                if (frameA == null)
                                    frameA = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
                                if (canvasA == null)
                                    canvas = new Canvas(frameA);
                                else
                                    canvas = canvasA;
                                shown = frameA;
                                canvasA = canvas;
                            }
                            else if (ind == 1)
                            {
                                if (frameB == null)
                                    frameB = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
                                if (canvasB == null)
                                    canvasB = new Canvas(frameB);
                                shown = frameB;
                                canvas = canvasB;
                            }
                            else
                            {
                                canvas = null;
                                shown = null;
                            }
                            if (++ind == 2)
                                ind = 0;
                            // With disposal 3, auls is the frame two steps back, which is the same
                            // bitmap now being drawn into (frames 0, 1, 2 use A, B, A), so it is
                            // copied before the canvas is cleared; disposal 1 draws curr, the
                            // other bitmap, directly.
                            Bitmap back = (dis == 3 && auls != null) ? auls.copy(Bitmap.Config.ARGB_8888, false) : null;
                            //填充原图片区域
                            paint.setXfermode(mdCLEAR);
                            // Wipes the reused bitmap before the new frame is layered.
                            canvas.drawPaint(paint);
                            //图像合并
                            paint.setXfermode(mdSRC);
                            //画布背景
                            canvas.drawColor(bkg);
                            //帧的下面处理[页面处理类型]
                            if (dis == 1)
                            {
                                if (curr != null)
                                {
                                    canvas.drawBitmap(curr, 0, 0, null);
                                    skip = false;
                                }
                                else
                                    skip = false;
                            }
                            else if (dis != 2 && dis == 3 && back != null)
                            {
                                canvas.drawBitmap(back, 0, 0, null);
                            }
                            canvas.drawBitmap(frame, 0, 0, null);
                            // onFrame receives the composed bitmap, the screen size and the delay
                            // in ms; returning false ends streaming and the call returns true.
                            if (!skip && !lsn.onFrame(path, shown, sw, sh, ctd, userData))
                            {
                                break frames;
                            }
                            // Shifts the history so curr and auls name the last two delivered
                            // bitmaps.
                            auls = curr;
                            curr = shown;
                        }
                    }
                    catch (OutOfMemoryError error)
                    {
                        // Any error while decoding or compositing a frame is reported once through
                        // onError and ends streaming.
                        LogUtils.logException(error);
                        lsn.onError(path, error.getMessage(), userData);
                        break;
                    }
                    catch (Exception e)
                    {
                        LogUtils.logException(e);
                        lsn.onError(path, e.getMessage(), userData);
                        break;
                    }
                }
                else if (sep[0] == 0x21)
                {
                    // Extensions are stepped over here except the graphic control block, whose
                    // values apply to the images that follow.
                    gif.readFully(sep);
                    pos += 1;
                    byte ext = sep[0];
                    // 图像控制
                    if (ext == (byte)0xf9)
                    {
                        tag[0] = 0x21;
                        tag[1] = (byte)0xf9;
                        gif.read(tag, 2, 6);
                        pos += 6;
                        // Same decoding as decodeFrames: transparent flag, disposal method with 0
                        // mapped to 1, and delay in ms.
                        prv = tag[3] & 1;
                        dis = (tag[3] & 0x1c) >> 2;
                        if (dis == 0)
                            dis = 1;
                        ctd = ((tag[4] & 0xff) + ((tag[5] & 0xff) << 8)) * 10;
                    }
                    // 应用扩展，跳过
                    else if (ext == (byte)0xff)
                    {
                        // Skips the block size byte, the 8-byte identifier and the 3-byte code in
                        // one step.
                        gif.skipBytes(12);
                        pos += 12;
                        gif.readFully(sep);
                        pos += 1;
                        len = sep[0] & 0xff;
                        while (len != 0)
                        {
                            gif.skipBytes(len);
                            gif.readFully(sep);
                            pos += (len + 1);
                            len = sep[0] & 0xff;
                        }
                    }
                    // 注释扩展，跳过
                    else if (ext == (byte)0xfe)
                    {
                        gif.readFully(sep);
                        pos += 1;
                        len = sep[0] & 0xff;
                        while (len != 0)
                        {
                            gif.skipBytes(len);
                            gif.readFully(sep);
                            pos += (len + 1);
                            len = sep[0] & 0xff;
                        }
                    }
                    // 纯文本扩展，跳过
                    else if (ext == 0x01)
                    {
                        gif.skipBytes(13);
                        pos += 13;
                        gif.readFully(sep);
                        pos += 1;
                        len = sep[0] & 0xff;
                        while (len != 0)
                        {
                            gif.skipBytes(len);
                            gif.readFully(sep);
                            pos += (len + 1);
                            len = sep[0] & 0xff;
                        }
                    }
                    // 未知扩展
                    else
                    {
                        // An unknown label ends streaming, and the call returns true without
                        // onError.
                        break;
                    }
                }
                // Reads the next introducer; any byte other than the trailer continues the loop.
                gif.readFully(sep);
                pos += 1;
                if (sep[0] != 0x3b)
                {
                    continue;
                }
                //图像结束
                if (skip)
                {
                    lsn.onFrame(path, shown, sw, sh, ctd, userData);
                }
                else if (lsn.onLoop(path, userData))
                {
                    //从第一个数据块重新开始
                    gif.seek(ofs);
                    // Restarts at the first introducer and clears the frame history so the first
                    // frame is composed as at the start; tag, dis, prv and ctd keep their last
                    // values until a control extension is read again.
                    gif.readFully(sep);
                    pos = start;
                    shown = null;
                    auls = null;
                    ind = 0;
                    curr = null;
                    continue;
                }
                // When onLoop returns false, streaming ends and the call returns true.
                break;
            }
        }
        catch (OutOfMemoryError error)
        {
            // Memory exhaustion outside a frame is only logged; the call still returns true, with
            // no onError.
            LogUtils.logException(error);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            lsn.onError(path, e.getMessage(), userData);
            return false;
        }
        finally
        {
            // The file is closed on every path, including early returns and a stop from the
            // listener.
            if (gif != null)
            {
                try
                {
                    gif.close();
                }
                catch (Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        }
        return true;
    }

}
