package cover.designer.maker.scopic.model;

/**
 * One guide image of the help screen: the address Glide loads.
 */
public class Label {

    private String value;

    public Label(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
