package cover.designer.maker.scopic.other;

import cover.designer.maker.scopic.model.Option;

import java.util.Comparator;

/**
 * Orders Options by path in reverse. A null path throws NullPointerException.
 */
public class NameComparator implements Comparator {
    @Override
    public int compare(Object item1, Object item2) {
        Option o1 = (Option) item1;
        Option o2 = (Option) item2;
        return compareNames(o1, o2);
    }

    public int compareNames(Option o1, Option o2) {
        // Negation flips compareTo, so "b" sorts before "a".
        return -o1.getPath().compareTo(o2.getPath());
    }
}
