package cover.designer.maker.scopic.model;

/**
 * One filter category of filter/filter_config.json. The key is the folder of its images and the
 * id its download and purchase are stored under; belongTo is its group.
 */
public class FontRecord {

    private String key;
    private String name;
    private String fullName;
    private String icon;
    private int number;
    private int type;
    private String belongTo;
    private String sku;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return icon;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * 66 bundled in the assets, 67 free download, 68 paid download.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public String getCategory() {
        return belongTo;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
