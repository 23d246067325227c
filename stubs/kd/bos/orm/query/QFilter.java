// Stand-in for the host platform's query filter: evaluated in memory against rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String property;
    private String cp;
    private Object value;
    /** Set for a constant condition such as 1=1. */
    private Boolean constant;
    /** Conditions joined to this one, in order: {"and"|"or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    private QFilter(boolean constant) {
        this.constant = constant;
    }

    /** A filter from an expression such as "a = ? and b in (1, 2)"; each ? takes the next param. */
    public static QFilter of(String expression, Object... params) {
        return new Parser(expression, params).parse();
    }

    /** Rows whose given fields contain any of the values. */
    public static QFilter ftlikeMultiValue(String[] values, String[] fields) {
        QFilter result = null;
        for (String field : fields) {
            QFilter filter = new QFilter(field, "ftlike", Arrays.asList(values));
            result = result == null ? filter : result.or(filter);
        }
        return result;
    }

    /** Joins the filter to this one and returns this one. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** This condition without its joined ones, followed by the joined ones. */
    public QFilter[] recombine() {
        List<QFilter> parts = new ArrayList<>();
        QFilter head = constant != null ? new QFilter(constant) : new QFilter(property, cp, value);
        parts.add(head);
        nests.forEach(n -> parts.add((QFilter) n[1]));
        return parts.toArray(new QFilter[0]);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** Evaluates the filter; the resolver gives the values a property path has on the row. */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = constant != null ? constant : testOwn(resolver);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(Function<String, List<Object>> resolver) {
        List<Object> candidates = resolver.apply(property);
        for (Object candidate : candidates) {
            if (matches(candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object candidate) {
        Object actual = DynamicObject.plain(candidate);
        switch (cp) {
            case "=":
                return equal(actual, value);
            case "!=":
            case "<>":
                // as in SQL, a missing value is not unequal to a given one
                return value == null ? actual != null : actual != null && !equal(actual, value);
            case ">":
                return actual != null && value != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && value != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && value != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && value != null && compare(actual, value) <= 0;
            case "in":
                // Unlike SQL, where a missing value never passes IN, a null value here passes when
                // the list also holds null, because equal treats two nulls as equal.
                return values(value).stream().anyMatch(v -> equal(actual, v));
            case "not in":
                return actual != null && values(value).stream().noneMatch(v -> equal(actual, v));
            case "like":
                return actual != null && likePattern(String.valueOf(value)).matcher(actual.toString()).matches();
            case "not like":
                return actual == null || !likePattern(String.valueOf(value)).matcher(actual.toString()).matches();
            case "ftlike":
                return actual != null && values(value).stream().anyMatch(v -> actual.toString().contains(String.valueOf(v)));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** Null equals only null; otherwise values compare by number, date or text. */
    public static boolean equal(Object a, Object b) {
        a = DynamicObject.plain(a);
        b = DynamicObject.plain(b);
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return compare(a, b) == 0;
    }

    /** Compares two non-null values: as numbers, as dates, or as text. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof BigDecimal && isNumber(b)) {
            return ((BigDecimal) a).compareTo(new BigDecimal(b.toString().trim()));
        }
        if (b instanceof BigDecimal && isNumber(a)) {
            return new BigDecimal(a.toString().trim()).compareTo((BigDecimal) b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object v) {
        v = DynamicObject.plain(v);
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static boolean isNumber(Object v) {
        try {
            new BigDecimal(v.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        String text = v.toString().trim();
        for (String format : new String[]{DATE_FORMAT, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String text = constant != null ? (constant ? "1 = 1" : "1 = 0") : own();
        for (Object[] nest : nests) {
            text = "(" + text + ") " + nest[0] + " (" + nest[1] + ")";
        }
        return text;
    }

    private String own() {
        if (cp.startsWith("is")) {
            return property + " " + cp;
        }
        if ("in".equals(cp) || "not in".equals(cp) || "ftlike".equals(cp)) {
            return property + " " + cp + " (" + values(value).stream().map(QFilter::literal).collect(Collectors.joining(", ")) + ")";
        }
        if (value == null) {
            return property + ("=".equals(cp) ? " is null" : " is not null");
        }
        return property + " " + cp + " " + literal(value);
    }

    private static String literal(Object v) {
        v = DynamicObject.plain(v);
        if (v == null) {
            return "null";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        String text = v instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) v) : v.toString();
        return "'" + text.replace("'", "''") + "'";
    }

    /** Reads the text that toString and of() use. */
    private static final class Parser {

        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int param;

        Parser(String text, Object[] params) {
            this.params = params == null ? new Object[0] : params;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < text.length()) {
                        if (text.charAt(i) == '\'' && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                        } else if (text.charAt(i) == '\'') {
                            i++;
                            break;
                        } else {
                            sb.append(text.charAt(i++));
                        }
                    }
                    tokens.add(sb.toString());
                } else if ("(),?".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("=<>!".indexOf(c) >= 0) {
                    int start = i++;
                    while (i < text.length() && "=<>".indexOf(text.charAt(i)) >= 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else {
                    int start = i;
                    while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(),?'=<>!".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        QFilter parse() {
            QFilter result = expression();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("Unexpected text in filter: " + tokens.subList(pos, tokens.size()));
            }
            return result;
        }

        private QFilter expression() {
            QFilter result = term();
            while (peekWord("or")) {
                pos++;
                result = new QFilter(true).and(result).or(term());
            }
            return result;
        }

        private QFilter term() {
            QFilter result = factor();
            while (peekWord("and")) {
                pos++;
                result = new QFilter(true).and(result).and(factor());
            }
            return result;
        }

        private QFilter factor() {
            if ("(".equals(peek())) {
                pos++;
                QFilter inner = expression();
                expect(")");
                return inner;
            }
            String left = next();
            boolean leftIsProperty = !left.startsWith("'") && !isNumber(left) && !"?".equals(left);
            Object leftValue = leftIsProperty ? null : value(left);
            String op = next().toLowerCase(Locale.ROOT);
            if ("not".equals(op) || "is".equals(op)) {
                String second = next().toLowerCase(Locale.ROOT);
                if ("is".equals(op) && "not".equals(second)) {
                    second = second + " " + next().toLowerCase(Locale.ROOT);
                }
                op = op + " " + second;
            }
            Object right;
            if (op.startsWith("is ")) {
                right = null;
            } else if (op.endsWith("in") || "ftlike".equals(op)) {
                expect("(");
                List<Object> list = new ArrayList<>();
                while (!")".equals(peek())) {
                    String token = next();
                    if (!",".equals(token)) {
                        list.add(value(token));
                    }
                }
                pos++;
                right = list;
            } else {
                right = value(next());
            }
            QFilter filter = new QFilter(leftIsProperty ? left : "", op, right);
            if (!leftIsProperty) {
                return new QFilter(filter.matches(leftValue));
            }
            return filter;
        }

        private Object value(String token) {
            if ("?".equals(token)) {
                return params[param++];
            }
            if (token.startsWith("'")) {
                return token.substring(1);
            }
            if ("null".equalsIgnoreCase(token)) {
                return null;
            }
            return new BigDecimal(token);
        }

        private boolean peekWord(String word) {
            return word.equalsIgnoreCase(peek());
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Filter text ends too early: " + tokens);
            }
            return tokens.get(pos++);
        }

        private void expect(String token) {
            if (!token.equals(next())) {
                throw new IllegalArgumentException("Expected " + token + " in filter " + tokens);
            }
        }
    }
}
