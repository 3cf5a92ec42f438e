package unnamed;

/**
 * Stand-in for the ironSource placement of a reward.
 */
public class AdPlacement {
    private final String name;

    public AdPlacement(String name) {
        this.name = name;
    }
}
