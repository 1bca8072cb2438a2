package cover.designer.maker.scopic.model;

/**
 * One saved cover of the gallery: its file path, and whether it is chosen in selection mode.
 */
public class Option {

    private String path;
    private boolean chosen;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public boolean isChosen() {
        return chosen;
    }
}
