package cover.designer.maker.scopic.model;

/**
 * One sticker category of sticker/sticker_config.json, of the same shape as a filter category
 * plus its "new" mark. The sku is the folder of its stickers and the id its download and purchase
 * are stored under; belongTo is its group.
 */
public class Settings2 extends FontRecord {

    private boolean isNew;

    public String getTitle() {
        return getName();
    }

    public String getImageUrl() {
        return getImage();
    }

    public String getGroup() {
        return getBelongTo();
    }

    public String getProductId() {
        return getSku();
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
