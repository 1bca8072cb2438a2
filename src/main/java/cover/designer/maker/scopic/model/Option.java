package cover.designer.maker.scopic.model;

/**
 * One saved cover of the gallery: its file path in text, and whether it is chosen in selection
 * mode.
 */
public class Option {

    private String text;
    private boolean enabled;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
