package cover.designer.maker.scopic.model;

/**
 * One entry of the more-apps list. The fields hold what MoreAppActivity puts in them: the app
 * name in family, the icon address in name, the description in style and the package in color.
 */
public class TextInfo {

    private String family;
    private String name;
    private String style;
    private String color;

    public void setFamily(String family) {
        this.family = family;
    }

    public String getFamily() {
        return family;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
