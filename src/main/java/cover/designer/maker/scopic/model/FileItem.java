package cover.designer.maker.scopic.model;

/**
 * One background image: the address its thumbnail is loaded from and the path the crop screen
 * opens.
 */
public class FileItem {

    private int id;
    private String thumbnail;
    private String path;

    public void setId(int id) {
        this.id = id;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
