package cover.designer.maker.scopic.other;

import cover.designer.maker.scopic.model.RecordItem;

import java.util.Comparator;

/**
 * Orders RecordItems by last-modified time, latest first. Any non-RecordItem argument throws
 * ClassCastException.
 */
public class DepthComparator implements Comparator {
    @Override
    public int compare(Object item1, Object item2) {
        RecordItem record1 = (RecordItem) item1;
        RecordItem record2 = (RecordItem) item2;
        return compareLastModified(record1, record2);
    }

    public int compareLastModified(RecordItem record1, RecordItem record2) {
        // A later record2 gives a positive result. Long.compare keeps the sign for times that lie
        // more than an int apart.
        return Long.compare(record2.getLastModified(), record1.getLastModified());
    }
}
