/*
 * Holds a source URL and a destination file path, and lets Android pass the pair between
 * components as a Parcelable. writeToParcel and readFromParcel keep the two strings in the same
 * order.
 */
package cover.designer.maker.scopic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequest implements Parcelable {

    private String url;
    private String filePath;

    public DownloadRequest(Parcel in) {
        readFromParcel(in);
    }

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel is read back by position, so this order must match readFromParcel. Either
        // string may be null and then comes back null.
        dest.writeString(url);
        dest.writeString(filePath);
    }

    private void readFromParcel(Parcel in) {
        url = in.readString();
        filePath = in.readString();
    }

    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };
}
