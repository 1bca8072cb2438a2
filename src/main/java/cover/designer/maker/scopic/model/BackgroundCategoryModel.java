package cover.designer.maker.scopic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the fields written in writeToParcel survive a trip through a Parcel.
 */
public class BackgroundCategoryModel implements Parcelable {

    private String folderPath;
    /**
     * Stays 0 until setItemCount is called.
     */
    private int itemCount = 0;
    private int sortOrder;
    private String categoryId;
    private String categoryName;
    private String thumbUrl;
    private String coverUrl;
    private String tag;

    public BackgroundCategoryModel() {
        // Default constructor
    }

    public BackgroundCategoryModel(Parcel in) {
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

    public String getCategoryName() {
        return categoryName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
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

    public int getSortOrder() {
        return sortOrder;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values without names, so this order must match readFromParcel exactly.
        // Reordering or adding a field on one side only shifts every later value. tag is not
        // written, so an instance rebuilt from a parcel has a null tag.
        dest.writeString(categoryName);
        dest.writeString(categoryId);
        dest.writeString(thumbUrl);
        dest.writeString(coverUrl);
        dest.writeInt(itemCount);
        dest.writeInt(sortOrder);
        dest.writeString(folderPath);
    }

    /**
     * Reads four strings, then two ints, then folderPath, the same order writeToParcel uses.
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
     * Parcelable requires this field. It rebuilds instances and typed arrays from a parcel.
     */
    public static final Creator<BackgroundCategoryModel> CREATOR = new Creator<BackgroundCategoryModel>() {
        @Override
        public BackgroundCategoryModel createFromParcel(Parcel in) {
            return new BackgroundCategoryModel(in);
        }

        @Override
        public BackgroundCategoryModel[] newArray(int size) {
            return new BackgroundCategoryModel[size];
        }
    };
}
