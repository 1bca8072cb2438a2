package cover.designer.maker.scopic.model;

/**
 * One filter image of a filter category: the address its thumbnail is loaded from, the path the
 * filter is read from, and whether it is the chosen one.
 */
public class Category {

    private String folderName;
    private String thumbnailUrl;
    private String filterPath;
    private boolean selected;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImage() {
        return thumbnailUrl;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
