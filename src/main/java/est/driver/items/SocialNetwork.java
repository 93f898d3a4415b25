package est.driver.items;

/** A social network the driver can mark on the driver card: its icons and whether it is marked. */
public class SocialNetwork {
    private final String name;
    private final int iconRes;
    private final int activeIconRes;
    private boolean active;

    public SocialNetwork(String name, int iconRes, int activeIconRes, boolean active) {
        this.name = name;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return active ? activeIconRes : iconRes;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
