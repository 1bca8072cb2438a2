package cover.designer.maker.scopic.model;

/**
 * One entry of the more-apps list: the app name, its icon address, its description and its
 * package.
 */
public class TextInfo {

    private String appName;
    private String iconUrl;
    private String description;
    private String packageName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
