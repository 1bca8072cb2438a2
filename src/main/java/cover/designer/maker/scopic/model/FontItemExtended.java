package cover.designer.maker.scopic.model;

/**
 * One effect category of effect/effect_config.json. The key is the folder of its curve files and
 * the id its purchase is stored under; belongTo is its group.
 */
public class FontItemExtended {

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

    public String getFolderName() {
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
     * 66 bundled in the assets, 68 paid.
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

    public String getGroupName() {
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
