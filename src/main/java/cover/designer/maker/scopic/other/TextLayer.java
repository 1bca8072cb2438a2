/*
 * Holds a text layer's content and styling on top of Layer's geometry: text, colour, font name and
 * path, size, line and letter spacing, stroke, shadow colour and radius, bold, italic and
 * underline flags, alignment and a style code. Every member is a bare getter or setter with no
 * checks, so values such as a negative size or a null font path are stored as given. What they
 * mean is left to the code that reads them. Unlike ImageLayer and StickerLayer, it uses Layer's
 * own lock and hide fields.
 */
package cover.designer.maker.scopic.other;

public class TextLayer extends Layer {
    private String text;
    private int color;
    private String fontName;
    private int fontSize;
    private int lineSpacing;
    private int letterSpacing;
    private int strokeWidth;
    private int shadowColor;
    private int shadowRadius;
    /**
     * Set separately from fontName, and the two are never checked against each other.
     */
    private String fontPath;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int alignment;
    /**
     * Stored apart from the bold and italic flags; setting one does not change the others.
     */
    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isBold() {
        return bold;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getFontName() {
        return fontName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public String getFontPath() {
        return fontPath;
    }
}
