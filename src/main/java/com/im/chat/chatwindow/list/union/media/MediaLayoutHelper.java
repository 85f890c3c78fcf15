/*
 * Measures and draws a chat message's group of 2 to 10 media items as a fixed grid built from
 * square unit cells. measureGrid computes and caches the cell size from the panel width of the
 * first item, then uses the item count to pick a layout strategy that sizes the bound rectangle.
 * Each strategy's draw walks the tiles in a fixed order and translates the canvas step by step to
 * each tile's top-left corner. At each tile that touches a grid corner, it calls setMargins just
 * before drawItem so the corner radii of the first item reach that tile's media view. setMargins
 * writes one shared static array, so each setMargins call must stay directly before the drawItem
 * it serves. The two-item strategy also needs measure to run before draw, because draw reads the
 * halfUnit that measure caches.
 */
package com.im.chat.chatwindow.list.union.media;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.lorrotor.components.CheckBoxBase;

import java.util.List;

public class MediaLayoutHelper {
    /**
     * Edge length in pixels of one grid cell. It is null until measureGrid first runs and again
     * after clearCache. Every strategy multiplies it, so calling measure or draw while it is null
     * fails with a NullPointerException when it is unboxed.
     */
    public static Integer unitSize;

    // Indexed by the number of items in the group; groups of 0 or 1 items have no layout.
    private static final LayoutStrategy[] strategies = new LayoutStrategy[]{
            null, null, new TwoItemLayout(), new ThreeItemLayout(), new FourItemLayout(),
            new FiveItemLayout(), new SixItemLayout(), new SevenItemLayout(),
            new EightItemLayout(), new NineItemLayout(), new TenItemLayout()
    };
    /**
     * Read by reference in each drawItem call that passes it. Tiles that touch no corner call
     * drawItem without trailing ints and receive a zero-length padding array, so stale values left
     * here never reach them.
     */
    static int[] margins = {0, 0, 0, 0};

    /**
     * Both caches are reset together because halfUnit is derived from unitSize. The next
     * measureGrid recomputes unitSize, and the next two-item measure recomputes halfUnit from the
     * new value.
     */
    public static void clearCache() {
        unitSize = null;
        TwoItemLayout.halfUnit = null;
    }

    /**
     * The calling layout has already translated the canvas to the tile's top-left corner, so the
     * media view draws relative to that origin. An item without a media view draws nothing, and
     * its tile stays empty.
     */
    static void drawItem(Canvas canvas, MessageItemModel item,
                         CheckBoxBase checkBoxBase, int x, int y, int w, int h, int... padding) {
        AbstractFileModelView mediaView = item.getMediaBiv();
        if (mediaView == null) {
            return;
        }
        mediaView.drawOverlays(canvas, padding);
    }

    /**
     * The first item's radii decide the corner rounding for the whole grid. An empty list, a
     * missing media view or null radii all yield four zeros, which gives square corners. Callers
     * read indices 0 to 3 of the result.
     */
    static int[] getPaddings(List<MessageItemModel> data) {
        if (data.isEmpty() || data.get(0).getMediaBiv() == null) {
            return new int[]{0, 0, 0, 0};
        }
        int[] radii = data.get(0).getMediaBiv().getRadii();
        if (radii == null) {
            return new int[]{0, 0, 0, 0};
        }
        // A single value applies to all four corners.
        if (radii.length <= 1) {
            return new int[]{radii[0], radii[0], radii[0], radii[0]};
        }
        // This method hands back the array from getRadii without copying it, and the layouts only
        // read from it.
        return radii;
    }

    /**
     * Any previous position is discarded and the rect is anchored at the origin. For example,
     * width 300 and height 150 give (0, 0, 300, 150).
     */
    static void setRectSize(@NonNull Rect rect, int width, int height) {
        rect.left = 0;
        rect.right = rect.left + width;
        rect.top = 0;
        rect.bottom = rect.top + height;
    }

    /**
     * unitSize is taken from the first item's panel width, but only on the first call. Later calls
     * reuse it even when isForLink or the account differs, until clearCache runs. Counts of 1 or
     * above 10 still initialize unitSize but leave bound unchanged. Example: four items select
     * strategies[4], which sets bound to 3u by 3u.
     */
    public static void measureGrid(List<MessageItemModel> data, Rect bound) {
        if (data == null || data.isEmpty()) return;
        int accountId = data.get(0).getAccountId();
        if (unitSize == null) {
            unitSize = BaseLayout.getPanelWidth(data.get(0).isForLink(), accountId);
        }
        // Only indices 2 to 10 of strategies hold a layout. This guard keeps single items away
        // from the null entries and keeps counts over 10 from indexing past the end of the array.
        if (data.size() <= 1 || data.size() > 10) return;
        strategies[data.size()].measure(bound, data);
    }

    /**
     * The four slots go to the grid's corners, as the parameter names say. In
     * every layout the top-left tile fills slot 0, the top-right tile slot 1, the bottom-right
     * tile slot 2 and the bottom-left tile slot 3. Each slot takes the value at the same index of
     * getPaddings.
     */
    static void setMargins(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // All four slots are overwritten on every call, so nothing set for an earlier corner tile
        // carries over to the next one.
        margins[0] = topLeft;
        margins[1] = topRight;
        margins[2] = bottomRight;
        margins[3] = bottomLeft;
    }

    /**
     * Places two equal square tiles side by side. Each tile is halfUnit wide, and the bound is
     * three cells wide and halfUnit high. With unitSize 100, halfUnit is 150, the bound is
     * 300x150, and the tiles start at x 0 and x 150.
     */
    static class TwoItemLayout implements LayoutStrategy {
        /**
         * Cached alongside unitSize and cleared only by clearCache. draw unboxes it, so measure
         * must have run before draw.
         */
        private static Integer halfUnit;

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            if (halfUnit == null) {
                // The shift halves and rounds down for non-negative sizes. With unitSize 101, 303
                // >> 1 gives 151, so the two tiles cover 302 of the 303-pixel bound.
                halfUnit = (unitSize * 3) >> 1;
            }
            setRectSize(bound, unitSize * 3, halfUnit);
        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // The left tile takes both left corners. offsetY and offsetX are still zero here, so
            // they fill the right-side slots with zero.
            setMargins(paddings[0], offsetY, offsetX, paddings[3]);
            drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, halfUnit, halfUnit, margins);
            offsetX += halfUnit;
            // This translation is not undone, so after draw the canvas stays shifted right by
            // halfUnit.
            canvas.translate(halfUnit, 0);
            // offsetY is still zero, so the left-side slots of the right tile get no rounding.
            setMargins(offsetY, paddings[1], paddings[2], offsetY);
            drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, halfUnit, halfUnit, margins);

        }
    }

    /**
     * Fills a 3-cell square. When the first item's aspect ratio is at least 1, it spans the top
     * two rows and the bottom row is split into 2 cells plus 1. Otherwise it fills a 2-by-3 left
     * column, and the right column is split into 2 cells plus 1.
     */
    static class ThreeItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 3);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel firstItem = data.get(0);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // With unitSize 100 and ratio 1.5, the tiles are 300x200 at (0,0), 200x100 at (0,200)
            // and 100x100 at (200,200). With ratio 0.8, they are 200x300 at (0,0), 100x200 at
            // (200,0) and 100x100 at (200,200).
            if (firstItem.getAspectRatio() >= 1) {
                setMargins(paddings[0], paddings[1], 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 3, unitSize * 2, margins);
                offsetY += unitSize * 2;
                canvas.translate(0, unitSize * 2);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize, margins);

                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);
            } else {
                setMargins(paddings[0], 0, 0, paddings[3]);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 3, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize * 2, margins);
                offsetY += unitSize * 2;
                canvas.translate(0, unitSize * 2);
            }

            // Both branches leave the canvas at (2u, 2u), so this single call draws the
            // bottom-right tile for either case.
            setMargins(0, 0, paddings[2], 0);
            drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
        }
    }

    /**
     * Uses the same 3-cell square and the same aspect-ratio test as the three-item layout. The
     * second and third tiles are single cells, placed either along the bottom row or down the
     * right column.
     */
    static class FourItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 3);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel firstItem = data.get(0);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // With ratio at least 1, the first tile is 3u by 2u and the bottom row holds three
            // single cells. Otherwise the first tile is a 2u by 3u left column and the right
            // column holds three single cells.
            if (firstItem.getAspectRatio() >= 1) {
                setMargins(paddings[0], paddings[1], 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 3, unitSize * 2, margins);
                offsetY += unitSize * 2;
                canvas.translate(0, unitSize * 2);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                // This middle cell touches no grid corner, so it gets no padding.
                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

            } else {
                setMargins(paddings[0], 0, 0, paddings[3]);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 3, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                canvas.translate(0, unitSize);
            }

            // Both branches end at (2u, 2u), the bottom-right cell of the grid.
            setMargins(0, 0, paddings[2], 0);
            drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);

        }
    }

    /**
     * Fills a 3-cell square with a 2-by-2 first tile in the top-left. The second item's aspect
     * ratio, not the first's, chooses how the right column and the bottom row are split.
     */
    static class FiveItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 3);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel secondItem = data.get(1);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // A ratio of 0.5 or less makes the second tile one cell wide and two high, beside the
            // first tile, with three single cells below. Otherwise two single cells stack on the
            // right, and the bottom row is one 2u-wide tile plus one cell.
            if (secondItem.getAspectRatio() <= 0.5f) {
                // Both offsets are zero here, so the first tile gets only the top-left rounding.
                setMargins(paddings[0], offsetY, offsetX, 0);
                drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, secondItem, checkBoxBase, offsetX, offsetY, unitSize, unitSize * 2, margins);
                offsetX -= unitSize * 2;
                offsetY += unitSize * 2;
                // The canvas steps from (2u, 0) back to the start of the bottom row at (0, 2u).
                // The offsets above make the same move.
                canvas.translate(unitSize * -2, unitSize * 2);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            } else {
                setMargins(paddings[0], offsetY, offsetX, 0);
                drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, secondItem, checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX -= unitSize * 2;
                offsetY += unitSize;
                // The canvas moves from the right column at (2u, u) to the start of the bottom row
                // at (0, 2u).
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);

            }
        }
    }

    /**
     * Uses a fixed arrangement with no aspect check. A 2-by-2 tile sits top-left, with two cells
     * stacked on its right and three cells along the bottom. With unitSize 100, the cells start at
     * (200,0), (200,100), (0,200), (100,200) and (200,200).
     */
    static class SixItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 3);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            setMargins(paddings[0], 0, 0, 0);
            drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
            offsetX += unitSize * 2;
            canvas.translate(unitSize * 2, 0);

            setMargins(0, paddings[1], 0, 0);
            drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            offsetY += unitSize;
            canvas.translate(0, unitSize);

            drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetX -= unitSize * 2;
            offsetY += unitSize;
            canvas.translate(unitSize * -2, unitSize);

            setMargins(0, 0, 0, paddings[3]);
            drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);
            drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);

            setMargins(0, 0, paddings[2], 0);
            drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
        }
    }

    /**
     * The grid is three cells wide and four high, and the first item's aspect ratio picks between
     * two arrangements.
     */
    static class SevenItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 4);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel firstItem = data.get(0);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // With ratio at least 1, the first tile is 3u by 2u and is followed by two full rows
            // of three cells. Otherwise it is a 2u by 3u column, three cells stack beside it, and
            // one row of three fills the bottom.
            if (firstItem.getAspectRatio() >= 1) {
                setMargins(paddings[0], paddings[1], 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 3, unitSize * 2, margins);
                offsetY += unitSize * 2;
                canvas.translate(0, unitSize * 2);

                // Middle-row cells touch no grid corner. The top corners already belong to the
                // first tile in this branch.
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                offsetX -= unitSize * 2;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            } else {
                // Only the top-left rounding applies here, because the bottom row below this tile
                // holds the bottom-left corner.
                setMargins(paddings[0], 0, 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 3, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX -= unitSize * 2;
                offsetY += unitSize;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            }
        }
    }

    /**
     * The grid is three cells wide and four high. The top-left tile is 2-by-2, and the second
     * item's aspect ratio shapes the right column and the row beneath.
     */
    static class EightItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 4);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel secondItem = data.get(1);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // A ratio of 0.5 or less gives a one-by-two second tile beside the first, then two
            // rows of three cells. Otherwise two single cells stack on the right, then a row of
            // one 2u-wide tile plus a cell, then a row of three.
            if (secondItem.getAspectRatio() <= 0.5f) {
                setMargins(paddings[0], 0, 0, 0);
                drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
                canvas.translate(unitSize * 2, 0);
                offsetX += unitSize * 2;

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, secondItem, checkBoxBase, offsetX, offsetY, unitSize, unitSize * 2, margins);
                // The canvas moves from (2u, 0) to the row start at (0, 2u), directly below the
                // first two tiles.
                canvas.translate(unitSize * -2, unitSize * 2);
                offsetY += unitSize * 2;
                offsetX -= unitSize * 2;

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                offsetX -= unitSize * 2;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(7), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            } else {
                setMargins(paddings[0], 0, 0, 0);
                drawItem(canvas, data.get(0), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, secondItem, checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize * -2;
                offsetY += unitSize;
                canvas.translate(unitSize * -2, unitSize);

                // This tile spans two cells of the middle row. The next step of 2u reaches the
                // cell at (2u, 2u).
                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize * -2;
                offsetY += unitSize;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(7), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            }
        }
    }

    /**
     * Uses a fixed arrangement in a grid three cells wide and four high. A 2-by-2 first tile sits
     * beside two stacked cells, followed by two rows of three cells. Only the four tiles at the
     * grid's corners receive padding.
     */
    static class NineItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 4);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {
            MessageItemModel firstItem = data.get(0);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            setMargins(paddings[0], 0, 0, 0);
            drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 2, margins);
            offsetX += unitSize * 2;
            canvas.translate(unitSize * 2, 0);

            setMargins(0, paddings[1], 0, 0);
            drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            offsetY += unitSize;
            canvas.translate(0, unitSize);

            drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetY += unitSize;
            offsetX -= unitSize * 2;
            canvas.translate(unitSize * -2, unitSize);

            drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);

            drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);

            drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetY += unitSize;
            offsetX -= unitSize * 2;
            canvas.translate(unitSize * -2, unitSize);

            setMargins(0, 0, 0, paddings[3]);
            drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);

            drawItem(canvas, data.get(7), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
            offsetX += unitSize;
            canvas.translate(unitSize, 0);

            setMargins(0, 0, paddings[2], 0);
            drawItem(canvas, data.get(8), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
        }
    }

    /**
     * The grid is three cells wide and five high, so it is one row taller than the seven-item
     * layout and holds one more row of three.
     */
    static class TenItemLayout implements LayoutStrategy {

        @Override
        public void measure(@NonNull Rect bound, List<MessageItemModel> messages) {
            setRectSize(bound, unitSize * 3, unitSize * 5);

        }

        @Override
        public void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase) {

            MessageItemModel firstItem = data.get(0);
            int[] paddings = getPaddings(data);

            int offsetX = 0;
            int offsetY = 0;

            // With unitSize 100, the ratio-at-least-1 branch stacks rows of 200, 100, 100 and 100
            // pixels. The other branch stacks a 300-pixel column with two 100-pixel rows. Both add
            // up to the 500-pixel bound height.
            if (firstItem.getAspectRatio() >= 1) {
                setMargins(paddings[0], paddings[1], 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 3, unitSize * 2, margins);
                offsetY += unitSize * 2;
                canvas.translate(0, unitSize * 2);

                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                offsetX -= unitSize * 2;
                canvas.translate(unitSize * -2, unitSize);

                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                offsetX -= unitSize * 2;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(7), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(8), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(9), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);

            } else {
                setMargins(paddings[0], 0, 0, 0);
                drawItem(canvas, firstItem, checkBoxBase, offsetX, offsetY, unitSize * 2, unitSize * 3, margins);
                offsetX += unitSize * 2;
                canvas.translate(unitSize * 2, 0);

                setMargins(0, paddings[1], 0, 0);
                drawItem(canvas, data.get(1), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(2), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetY += unitSize;
                canvas.translate(0, unitSize);

                drawItem(canvas, data.get(3), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX -= unitSize * 2;
                offsetY += unitSize;
                canvas.translate(unitSize * -2, unitSize);

                drawItem(canvas, data.get(4), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(5), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(6), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX -= unitSize * 2;
                offsetY += unitSize;
                canvas.translate(unitSize * -2, unitSize);

                setMargins(0, 0, 0, paddings[3]);
                drawItem(canvas, data.get(7), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                drawItem(canvas, data.get(8), checkBoxBase, offsetX, offsetY, unitSize, unitSize);
                offsetX += unitSize;
                canvas.translate(unitSize, 0);

                setMargins(0, 0, paddings[2], 0);
                drawItem(canvas, data.get(9), checkBoxBase, offsetX, offsetY, unitSize, unitSize, margins);
            }
        }
    }

    /**
     * measure sets only the bound's size, from the cached cell size. draw reads one list element
     * per tile, so the list must hold at least that many items. draw also expects the canvas to
     * start at the grid's top-left corner. Its translations accumulate and are never reversed, so
     * a caller that needs the original canvas position must save and restore around draw.
     */
    private interface LayoutStrategy {
        void measure(@NonNull Rect bound, List<MessageItemModel> messages);

        void draw(Canvas canvas, List<MessageItemModel> data, CheckBoxBase checkBoxBase);
    }
}
