package cover.designer.maker.scopic.model;

/**
 * One saved draft. Its last-modified time orders the list (getLastModified) and keys the thumbnail
 * cache (getSignature), so a draft saved again shows its new thumbnail.
 */
public class RecordItem {

    private String thumbPath;
    private String name;
    private String configPath;
    private String folderPath;
    private long lastModified;

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getImage() {
        return thumbPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSignature() {
        return lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }
}
