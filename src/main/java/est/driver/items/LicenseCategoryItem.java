/*
 * Holds a licence category name, fixed at construction, and a checked flag that setChecked can
 * change later. LicenseCategoryAdapter reads both when drawing a cell.
 */
package est.driver.items;

/**
 * Категория водительского удостоверения и её отметка
 */
public class LicenseCategoryItem {

    private final String name;
    private boolean checked;

    public LicenseCategoryItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
