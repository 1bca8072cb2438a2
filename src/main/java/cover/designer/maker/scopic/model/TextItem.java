/*
 * Holds one catalogue entry: category name and id, image URLs, a folder path, counts and display
 * attributes, filled in through setters after the no-argument constructor. Only seven of its
 * twelve fields travel through a Parcel. writeToParcel and readFromParcel handle them in one
 * shared order, and CREATOR rebuilds an item from that stream.
 */
package cover.designer.maker.scopic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextItem implements Parcelable {

    private String folderPath;
    /**
     * The explicit zero matches Java's default, so getCount returns 0 until setItemCount runs or a
     * parcel supplies a value.
     */
    private int itemCount = 0;
    private int sortOrder;
    private String categoryId;
    private String categoryName;
    private String thumbUrl;
    private String coverUrl;
    private String tag;
    private String color;
    private int type;
    private String group;
    private String productId;

    public TextItem() {
        // Default constructor
    }

    public TextItem(Parcel in) {
        readFromParcel(in);
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    public String getName() {
        return categoryName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Returns the URL stored by setThumbUrl; there is no separate icon field.
     */
    public String getIcon() {
        return thumbUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * A colour string such as "#RRGGBB", as Color.parseColor reads it.
     */
    public String getColor() {
        return color;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 66 bundled in the assets, 67 free download, 68 paid download.
     */
    public int getType() {
        return type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getCount() {
        return itemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream holds five strings and two ints in exactly this order. tag, color, type,
        // group and productId are not written, so an item rebuilt from a Parcel has them null or
        // 0.
        dest.writeString(categoryName);
        dest.writeString(categoryId);
        dest.writeString(thumbUrl);
        dest.writeString(coverUrl);
        dest.writeInt(itemCount);
        dest.writeInt(sortOrder);
        dest.writeString(folderPath);
    }

    /**
     * Reads by position, so every step must mirror writeToParcel. Reordering one side shifts each
     * later field, and reading an int where a string was written yields wrong values.
     */
    private void readFromParcel(Parcel in) {
        categoryName = in.readString();
        categoryId = in.readString();
        thumbUrl = in.readString();
        coverUrl = in.readString();
        itemCount = in.readInt();
        sortOrder = in.readInt();
        folderPath = in.readString();
    }

    /**
     * Android finds this static field by the exact name CREATOR and uses it to rebuild items and
     * arrays when unparceling.
     */
    public static final Creator<TextItem> CREATOR = new Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };
}
