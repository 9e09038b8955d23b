/*
 * Loads MainActivity's tree with no intent and checks the order of the top folders. It then checks
 * that a folder's children are added only once however often the folder is opened, and that
 * clicking an entry starts ContentPager with its id.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unnamed.b.atv.model.TreeNode;

import holder.IconTreeItemHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeTest {

    /**
     * Collects the id of each child's IconTreeItem, in the children's order.
     */
    static List<String> ids(TreeNode node) {
        List<String> ids = new ArrayList<String>();
        for (TreeNode child : node.getChildren()) {
            ids.add(((IconTreeItemHolder.IconTreeItem) child.getValue()).id);
        }
        return ids;
    }

    @Test
    public void showsTheTopFoldersByOrderViewLoadsChildrenOnceAndOpensALeaf() throws Exception {
        MainActivity main = StartApp.openTree(null);
        List<String> top = new ArrayList<String>();
        top.add("2");
        top.add("4");
        top.add("1");
        top.add("5");
        top.add("3");
        assertEquals(top, ids(main.root));

        // folder 1 holds the sub-folder 610 and the entries 6 to 85
        TreeNode folder = main.root.getChildren().get(2);
        // Three taps open, close and reopen the folder. A reload on the second opening would add
        // the children again and break the count of 81, which is sub-folder 610 plus entries 6 to
        // 85.
        for (int tap = 0; tap < 3; tap++) {
            folder.getViewHolder().getView().performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> children = ids(folder);
        assertEquals(81, children.size());
        assertEquals("610", children.get(0));
        assertEquals("6", children.get(1));
        assertEquals(true, ((IconTreeItemHolder.IconTreeItem) folder.getChildren().get(0).getValue()).isFile);

        TreeNode leaf = folder.getChildren().get(1);
        leaf.getViewHolder().getView().performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentPager.class.getName(), reader.getComponent().getClassName());
        assertEquals("6", reader.getStringExtra("id"));
        // The search extra is the four-letter text null, not a missing extra.
        assertEquals("null", reader.getStringExtra("search"));
    }
}
