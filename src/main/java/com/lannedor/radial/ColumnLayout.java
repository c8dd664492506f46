/*
 * Arranges BoxShape children along z in two runs, with items in each run 0.1 apart. Stacked items
 * start at this node's own z. Chained items start offset + 0.1 above it. The add methods return
 * this so calls can be chained, and spaceItems and relayout re-place only the chained run.
 */
package com.lannedor.radial;

import com.lannedor.scene.BoxShape;
import com.lannedor.scene.CompositeNode;

import java.util.ArrayList;

public class ColumnLayout extends CompositeNode {
    public ArrayList<BoxShape> stackedItems = new ArrayList<BoxShape>();
    public ArrayList<BoxShape> chainedItems = new ArrayList<BoxShape>();

    float offset;

    public ColumnLayout(float offset) {
        this.offset = offset;
    }

    /**
     * The state that setOn stores, as isOn reports it.
     */
    public boolean isStacked() {
        return isOn();
    }

    public void spaceItems(float delta) {
        // Each item is placed relative to the one before it, so list order fixes z order. With
        // getZ() = 1 and delta = 0.3, the items land at 1.3, 1.4 and 1.5.
        for (int i = 0; i < chainedItems.size(); i++) {
            if (i == 0) {
                chainedItems.get(0).setZ(getZ() + delta);
            } else {
                chainedItems.get(i).setZ(chainedItems.get(i - 1).getZ() + 0.1f);
            }
        }
    }

    public void relayout() {
        // Same placement as spaceItems with delta = offset + 0.1, which matches where addItem puts
        // the items.
        for (int i = 0; i < chainedItems.size(); i++) {
            if (i == 0) {
                chainedItems.get(0).setZ(getZ() + offset + 0.1f);
            } else {
                chainedItems.get(i).setZ(chainedItems.get(i - 1).getZ() + 0.1f);
            }
        }
    }

    public ColumnLayout addItem(BoxShape item) {
        chainedItems.add(item);

        if (chainedItems.size() > 1) {
            // Reads the z of the item added just before, so the new item lands 0.1 above the
            // previous end of the chain.
            item.setZ(chainedItems.get(chainedItems.size() - 2).getZ() + 0.1f);
        } else {
            item.setZ(getZ() + offset + 0.1f);
        }

        addChild(item);

        return this;
    }

    public ColumnLayout addStackedItem(BoxShape item) {
        int index = stackedItems.size();
        stackedItems.add(item);

        if (index > 0) {
            item.setZ(stackedItems.get(index - 1).getZ() + 0.1f);
        } else {
            item.setZ(getZ());
        }

        // index is the count of earlier stacked items, so stacked items keep their add order ahead
        // of children appended by addItem.
        insertChild(item, index);

        return this;
    }
}
