package cover.designer.maker.scopic.other;

import cover.designer.maker.scopic.model.RecordItem;

import java.util.Comparator;

/**
 * Orders RecordItems by depth, highest first. Any non-RecordItem argument throws
 * ClassCastException.
 */
public class DepthComparator implements Comparator {
    @Override
    public int compare(Object item1, Object item2) {
        RecordItem view1 = (RecordItem) item1;
        RecordItem view2 = (RecordItem) item2;
        return compareDepth(view1, view2);
    }

    public int compareDepth(RecordItem v1, RecordItem v2) {
        // A deeper v2 gives a positive result. Long.compare keeps the sign for depths (times) that
        // lie more than an int apart.
        return Long.compare(v2.getDepth(), v1.getDepth());
    }
}
