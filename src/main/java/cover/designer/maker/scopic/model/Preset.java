package cover.designer.maker.scopic.model;

/**
 * One sticker of a sticker category: the address its thumbnail is loaded from, the path the
 * sticker is decoded from, and whether it is the chosen one.
 */
public class Preset {

    private String folder;
    private String url;
    private String filePath;
    private boolean selected;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChosen() {
        return selected;
    }
}
