package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the kd.bos platform: a query filter of conditions joined by "and". Only "=" is
 * compared.
 */
public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        and(property, compare, value);
    }

    public QFilter and(String property, String compare, Object value) {
        conditions.add(new Object[] {property, compare, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row meets every condition. */
    public boolean test(Map<String, Object> row) {
        for (Object[] condition : conditions) {
            if (!"=".equals(condition[1])
                    || !String.valueOf(condition[2]).equals(String.valueOf(row.get(condition[0])))) {
                return false;
            }
        }
        return true;
    }
}
