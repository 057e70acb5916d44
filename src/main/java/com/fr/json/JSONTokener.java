/*
 * Reads a string with one index and returns 0 as its end marker. JSONObject's lenient parser
 * drives it: nextClean skips blanks and comments, nextKey and nextValue read tokens, and back
 * steps one char for look-ahead. For '{' and '[' nextValue steps back and builds a JSONObject or
 * JSONArray on this same tokener, which resumes where the nested parse stops.
 */
package com.fr.json;

/**
 * JSON文本的宽松解析器: 接受单引号字符串、不带引号的键和值、"=" 或 "=>" 作键值分隔、";" 作元素分隔。
 */
public class JSONTokener {

    private static final int HEX = 16;

    private int index;
    private String source;

    public JSONTokener(String s) {
        this.index = 0;
        // A null input reads as empty, so the first read returns 0.
        this.source = s == null ? "" : s;
    }

    /**
     * 回退一个字符
     */
    public void back() {
        if (this.index > 0) {
            this.index -= 1;
        }
    }

    /**
     * 是否还有字符
     */
    public boolean more() {
        return this.index < this.source.length();
    }

    /**
     * 下一个字符, 到结尾时为0
     */
    public char next() {
        // At the end 0 is returned and the index does not move, so repeated calls keep returning
        // 0.
        if (more()) {
            char c = this.source.charAt(this.index);
            this.index += 1;
            return c;
        }
        return 0;
    }

    /**
     * 读取下一个字符并检查是否为c
     */
    public char next(char c) throws JSONException {
        char n = next();
        if (n != c) {
            throw syntaxError("Expected '" + c + "' and instead saw '" + n + "'");
        }
        return n;
    }

    /**
     * 读取后面n个字符
     */
    public String next(int n) throws JSONException {
        int i = this.index;
        int j = i + n;
        // Checked before moving, so on error the index stays put; the escapes below use it for
        // four or two hex digits.
        if (j > this.source.length()) {
            throw syntaxError("Substring bounds error");
        }
        this.index += n;
        return this.source.substring(i, j);
    }

    /**
     * 跳过空白和注释, 返回下一个字符, 到结尾时为0
     */
    public char nextClean() throws JSONException {
        for (; ; ) {
            char c = next();
            // '/' opens a comment only before '/' or '*'; otherwise it is pushed back and returned
            // as an ordinary char. Line comments, including '#', end at CR, LF or the end.
            if (c == '/') {
                switch (next()) {
                    case '/':
                        do {
                            c = next();
                        } while (c != '\n' && c != '\r' && c != 0);
                        break;
                    case '*':
                        for (; ; ) {
                            c = next();
                            if (c == 0) {
                                throw syntaxError("Unclosed comment");
                            }
                            if (c == '*') {
                                if (next() == '/') {
                                    break;
                                }
                                back();
                            }
                        }
                        break;
                    default:
                        back();
                        return '/';
                }
            } else if (c == '#') {
                do {
                    c = next();
                } while (c != '\n' && c != '\r' && c != 0);
            } else if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * 读取到quote为止的字符串, 处理转义
     */
    public String nextString(char quote) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            char c = next();
            switch (c) {
                // A raw line break or the end inside quotes fails, so a string cannot span lines
                // unescaped.
                case 0:
                case '\n':
                case '\r':
                    throw syntaxError("Unterminated string");
                case '\\':
                    c = next();
                    switch (c) {
                        case 'b':
                            sb.append('\b');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 'u':
                            try {
                                sb.append((char) Integer.parseInt(next(4), HEX));
                            } catch (NumberFormatException e) {
                                throw syntaxError("Illegal escape.");
                            }
                            break;
                        case 'x':
                            try {
                                sb.append((char) Integer.parseInt(next(2), HEX));
                            } catch (NumberFormatException e) {
                                throw syntaxError("Illegal escape.");
                            }
                            break;
                        // Any other escaped char stands for itself, so \" and \\ work and an
                        // unknown escape such as \q gives q.
                        default:
                            sb.append(c);
                    }
                    break;
                default:
                    // The other quote kind is ordinary text, so 'say "hi"' needs no escapes.
                    if (c == quote) {
                        return sb.toString();
                    }
                    sb.append(c);
            }
        }
    }

    /**
     * 读取下一个值: 对象、数组、字符串、数字、布尔或 {@link JSONObject#NULL}
     */
    public Object nextValue() throws JSONException {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                back();
                return new JSONObject(this);
            case '[':
                back();
                return new JSONArray(this);
            default:
                break;
        }
        StringBuilder sb = new StringBuilder();
        // A bare value runs until a control char or a delimiter, which is pushed back for the
        // caller, so a=1 stops before '='. Inner spaces stay and only the ends are trimmed, so
        // hello world is one value.
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        back();
        String s = sb.toString().trim();
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        return JSONConf.getParseValueHelper().parse(s);
    }

    /**
     * 读取对象的键
     */
    Object nextKey() throws JSONException {
        char c = nextClean();
        switch (c) {
            case 0:
                throw syntaxError("A JSONObject text must end with '}'");
            case '"':
            case '\'':
                // Quoted keys reach the key helper as text; bare keys are first read and parsed by
                // nextValue, so they stop at the same delimiters.
                return JSONConf.getParserKeyHelper().parse(nextString(c));
            default:
                back();
                return JSONConf.getParserKeyHelper().parse(nextValue());
        }
    }

    /**
     * 跳到字符to, 找不到时位置不变并返回0
     */
    public char skipTo(char to) {
        // On a hit it steps back so the next read returns that char; on a miss the index goes back
        // to where it started.
        int startIndex = this.index;
        char c;
        do {
            c = next();
            if (c == 0) {
                this.index = startIndex;
                return c;
            }
        } while (c != to);
        back();
        return c;
    }

    /**
     * 生成带位置信息的语法错误
     */
    public JSONException syntaxError(String message) {
        return new JSONException(message + toString());
    }

    @Override
    public String toString() {
        return " at character " + this.index + " of " + this.source;
    }
}
