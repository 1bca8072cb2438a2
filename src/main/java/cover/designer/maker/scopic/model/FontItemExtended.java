package cover.designer.maker.scopic.model;

/**
 * One effect category of effect/effect_config.json, of the same shape as a filter category. The
 * key is the folder of its curve files and the id its purchase is stored under; belongTo is its
 * group. Types: 66 bundled in the assets, 68 paid.
 */
public class FontItemExtended extends FontRecord {

    public String getFolderName() {
        return getKey();
    }

    public String getGroupName() {
        return getBelongTo();
    }
}
