/*
 * Immutable holder for one staff entry.
 */
package models;

/** One member of the school's administrative staff, as managers_list.php sends it. */
public class ManagerItem {
    public final int id;
    public final String title;
    public final String desc;
    /**
     * Loaded by ManagersAdapter through its RequestManager.
     */
    public final String img;

    public ManagerItem(int id, String title, String desc, String img) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.img = img;
    }
}
