/*
 * Stand-in for the controller runtime's JSON object (java.util.Json), which exists only on the
 * controller. It is patched into java.base with --patch-module. Values are strings, numbers,
 * booleans, Json and arrays; a parsed array whose elements are all objects comes back as Json[].
 */
package java.util;

public class Json {
    private final Map<String, Object> _map = new LinkedHashMap<>();

    public Json() {
    }

    public Json(String text) {
        Parser parser = new Parser(text);
        Object value = parser.value();
        if (!(value instanceof Json)) {
            throw new IllegalArgumentException("not a JSON object: " + text);
        }
        _map.putAll(((Json) value)._map);
    }

    public synchronized void put(String key, Object value) {
        _map.put(key, value);
    }

    public synchronized Object get(String key) {
        return _map.get(key);
    }

    public synchronized boolean containsKey(String key) {
        return _map.containsKey(key);
    }

    public synchronized String getString(String key) {
        Object value = _map.get(key);
        return null == value ? null : value.toString();
    }

    public synchronized int getInt(String key) {
        Object value = _map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value));
    }

    public synchronized boolean getBoolean(String key) {
        Object value = _map.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public synchronized String[] keyarray() {
        return _map.keySet().toArray(new String[0]);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : _map.entrySet()) {
            if (1 < sb.length()) {
                sb.append(',');
            }
            write(sb, entry.getKey());
            sb.append(':');
            write(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if ('"' == c || '\\' == c) {
                    sb.append('\\').append(c);
                } else if (' ' > c) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else if (value instanceof Object[]) {
            sb.append('[');
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                if (0 < i) {
                    sb.append(',');
                }
                write(sb, array[i]);
            }
            sb.append(']');
        } else {
            // numbers, booleans, Json and null write themselves
            sb.append(value);
        }
    }

    private static class Parser {
        private final String _text;
        private int _pos = 0;

        Parser(String text) {
            _text = text;
        }

        private char next() {
            while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
                _pos++;
            }
            if (_pos >= _text.length()) {
                throw new IllegalArgumentException("unexpected end of JSON text");
            }
            return _text.charAt(_pos);
        }

        private void expect(char c) {
            if (c != next()) {
                throw new IllegalArgumentException(String.format("expected '%c' at %d in %s", c, _pos, _text));
            }
            _pos++;
        }

        Object value() {
            char c = next();
            if ('{' == c) {
                Json json = new Json();
                _pos++;
                if ('}' != next()) {
                    do {
                        String key = string();
                        expect(':');
                        json._map.put(key, value());
                    } while (',' == next() && 0 < ++_pos);
                }
                expect('}');
                return json;
            }
            if ('[' == c) {
                List<Object> list = new ArrayList<>();
                boolean allObjects = true;
                _pos++;
                if (']' != next()) {
                    do {
                        Object element = value();
                        allObjects &= element instanceof Json;
                        list.add(element);
                    } while (',' == next() && 0 < ++_pos);
                }
                expect(']');
                return allObjects ? list.toArray(new Json[0]) : list.toArray();
            }
            if ('"' == c) {
                return string();
            }
            int start = _pos;
            while (_pos < _text.length() && -1 == ",}] \t\r\n".indexOf(_text.charAt(_pos))) {
                _pos++;
            }
            String word = _text.substring(start, _pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
            }
            if (word.matches("-?\\d+")) {
                long number = Long.parseLong(word);
                return number == (int) number ? (Object) (int) number : (Object) number;
            }
            return Double.parseDouble(word);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ('"' != (c = _text.charAt(_pos++))) {
                if ('\\' == c) {
                    c = _text.charAt(_pos++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 'r': c = '\r'; break;
                        case 't': c = '\t'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u':
                            c = (char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16);
                            _pos += 4;
                            break;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
