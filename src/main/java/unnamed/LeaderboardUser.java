/*
 * Immutable record of one leaderboard row, set once by the constructor and read through getters.
 */
package unnamed;

/**
 * A row of the leaderboard: picture, name and chips.
 */
public class LeaderboardUser {
    private String profilePic;
    private String userName;
    private long chips;

    /**
     * Arguments run picture, name, chips; chips is a long.
     */
    public LeaderboardUser(String profilePic, String userName, long chips) {
        this.profilePic = profilePic;
        this.userName = userName;
        this.chips = chips;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUserName() {
        return userName;
    }

    public long getChips() {
        return chips;
    }
}
