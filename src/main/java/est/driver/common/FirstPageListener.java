package est.driver.common;

/** Asks a pager to go back to its first page. */
public interface FirstPageListener {
    void showFirstPage();
}
