/*
 * Immutable record: the constructor sets the three strings once and only getters follow.
 */
package unnamed;

/**
 * A player who can be invited to the table.
 */
public class FriendItem {
    private String profilePic;
    private String userName;
    private String userId;

    /**
     * All three arguments are Strings in the order picture, name, id, so a swapped pair still
     * compiles.
     */
    public FriendItem(String profilePic, String userName, String userId) {
        this.profilePic = profilePic;
        this.userName = userName;
        this.userId = userId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
