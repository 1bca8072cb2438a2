package cover.designer.maker.scopic.model;

/**
 * One sticker category of sticker/sticker_config.json. The sku is the folder of its stickers and
 * the id its download and purchase are stored under; belongTo is its group.
 */
public class Settings2 {

    private String key;
    private String name;
    private String icon;
    private int number;
    private int type;
    private String belongTo;
    private String sku;
    private boolean isNew;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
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

    public String getGroup() {
        return belongTo;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return sku;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
