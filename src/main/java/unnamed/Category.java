package unnamed;

/** A drawer and home-screen entry: its title and the section code MainActivity opens (101-106). */
public class Category {
    private final String title;
    private final int type;

    public Category(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
