package est.driver.items.menu;

import java.util.ArrayList;

/**
 * An entry of the inline (MENU key) menu. An entry with a listener is a leaf; an entry that
 * has sub-entries (items != null) opens them as a new list when clicked.
 */
public class ActionMenu {

    public interface ActionMenuItemListener {
        void onClick();
    }

    public String title;
    public int icon;
    public ActionMenuItemListener listener;
    public ArrayList<ActionMenu> items = null;

    public ActionMenu(String title, int icon, ActionMenuItemListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    /**
     * Appends a sub-entry and returns it, so that it can get sub-entries of its own.
     */
    public ActionMenu add(String title, int icon, ActionMenuItemListener listener) {
        if (items == null)
            items = new ArrayList<ActionMenu>();
        ActionMenu item = new ActionMenu(title, icon, listener);
        items.add(item);
        return item;
    }
}
