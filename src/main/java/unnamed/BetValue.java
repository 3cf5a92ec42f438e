package unnamed;

/**
 * One table of the lobby's bet list: its id, the bet and the table's name.
 */
public class BetValue {
    private String id;
    private long amount;
    private String name;

    public BetValue(String id, long amount, String name) {
        this.id = id;
        this.amount = amount;
        this.name = name;
    }

    public long getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
