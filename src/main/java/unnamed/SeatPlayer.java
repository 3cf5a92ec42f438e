/*
 * Mutable holder for one seat. Strings start as "" and both card lists as empty lists, so nothing
 * reads null before the first set. The numbers start at 0.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The player in one seat of the table: who it is, its knock dots, its card count, its hand and
 * its spread cards.
 */
public class SeatPlayer {
    private int seat;
    private String userId = "";
    private String name = "";
    private int knockDots;
    private int cardCount;
    private String profilePic = "";
    private ArrayList<String> cards = new ArrayList<>();
    private ArrayList<String> specialCards = new ArrayList<>();

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKnockDots() {
        return knockDots;
    }

    public void setKnockDots(int knockDots) {
        this.knockDots = knockDots;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * Returns the held list itself, so a caller's change to it changes this player's hand.
     */
    public ArrayList<String> getCards() {
        return cards;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show here too.
     */
    public void setCards(ArrayList<String> cards) {
        this.cards = cards;
    }

    public ArrayList<String> getSpecialCards() {
        return specialCards;
    }

    /**
     * Like setCards: the given list itself is kept.
     */
    public void setSpecialCards(ArrayList<String> specialCards) {
        this.specialCards = specialCards;
    }
}
