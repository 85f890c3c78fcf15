package com.im.clouddrive.utils.sort;

import static org.junit.Assert.assertEquals;

import com.zenlenix.database.RowDriveNodeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drive lists' orders: folders first, then the chosen sort type, "#" names last, a given order kept. */
@RunWith(RobolectricTestRunner.class)
public class SortManagerTest {

    private static RowDriveNodeBean node(String id, String name, boolean folder, long size, long updated) {
        RowDriveNodeBean bean = new RowDriveNodeBean();
        bean.setNode_id(id);
        bean.setName(name);
        bean.setIsFolder(folder);
        bean.setSize(size);
        bean.setUpdateTime(updated);
        // as CloudDriveBaseRepository labels the nodes it loads
        bean.setNameLabel(SortManager.INSTANCE.getInitial(name));
        return bean;
    }

    private static String ids(List<RowDriveNodeBean> nodes) {
        StringBuilder out = new StringBuilder();
        for (RowDriveNodeBean n : nodes) out.append(n.getNode_id());
        return out.toString();
    }

    @Test
    public void foldersComeFirstThenTheSortType() {
        RowDriveNodeBean a = node("a", "beta.txt", false, 10, 1);
        RowDriveNodeBean b = node("b", "_notes", false, 30, 3);
        RowDriveNodeBean c = node("c", "Zeta", true, 0, 2);
        RowDriveNodeBean d = node("d", "alpha.pdf", false, 20, 4);
        List<RowDriveNodeBean> nodes = new ArrayList<>(Arrays.asList(a, b, c, d));

        SortManager.INSTANCE.sort(nodes, SortType.UPDATE_TIME_DESC, null);
        assertEquals("cdba", ids(nodes));
        SortManager.INSTANCE.sort(nodes, SortType.SIZE_ASC, null);
        assertEquals("cadb", ids(nodes));
        // by name: the index letter first, names without a letter or digit ("#") last
        SortManager.INSTANCE.sort(nodes, SortType.NAME_ASC, null);
        assertEquals("cdab", ids(nodes));
        // descending is the exact reverse, "#" names included
        SortManager.INSTANCE.sort(nodes, SortType.NAME_DESC, null);
        assertEquals("cbad", ids(nodes));
        // nodes of the old list keep their old places among themselves
        SortManager.INSTANCE.sort(nodes, SortType.SIZE_ASC, Arrays.asList(d, a));
        assertEquals("cdab", ids(nodes));
    }

    @Test
    public void initialIsTheFirstLetterOrHash() {
        assertEquals("a", SortManager.INSTANCE.getInitial("abc"));
        assertEquals("B", SortManager.INSTANCE.getInitial("B1"));
        assertEquals("7", SortManager.INSTANCE.getInitial("7z"));
        assertEquals("#", SortManager.INSTANCE.getInitial("_x"));
        assertEquals("#", SortManager.INSTANCE.getInitial(""));
        assertEquals("#", SortManager.INSTANCE.getInitial(null));
    }
}
