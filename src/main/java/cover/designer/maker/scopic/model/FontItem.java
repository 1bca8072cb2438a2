package cover.designer.maker.scopic.model;

/**
 * One font of the text panel: a numeric key (its place in the saved font order) and the asset
 * path of its file.
 */
public class FontItem {

    private String key;
    private String path;
    private boolean selected;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
