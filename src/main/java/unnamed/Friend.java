/*
 * Mutable holder filled through its setters; each string stays null and the selection flag false
 * until set.
 */
package unnamed;

/**
 * A Facebook friend of the send-gifts list.
 */
public class Friend {
    private String id;
    private String name;
    private String pictureUrl;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
