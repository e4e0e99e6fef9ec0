/*
 * Holds a named section with an integer id, a selection flag that starts false, and a list of
 * Category children.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;
import java.util.List;

public class ParentItem {
    private boolean selected;
    private String parentName;
    private int sectionID;
    /**
     * getChildItemList returns this list itself, so callers add children directly to it.
     */
    private List<Category> childItemList = new ArrayList<>();

    public ParentItem(String parentName, int sectionID) {
        this.parentName = parentName;
        this.sectionID = sectionID;
        this.selected = false;
    }

    public List<Category> getChildItemList() {
        return childItemList;
    }

    public String getParentName() {
        return parentName;
    }

    public int getSectionID() {
        return sectionID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
