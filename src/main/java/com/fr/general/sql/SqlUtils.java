/*
 * Static helpers that pass SQL text through the bundled JSQLParser. tryConvertToNoRecord hands a
 * query to NoRecordConverter, parses the result again with isValid, and returns the input whenever
 * a step fails. tryPureSqlText parses a statement and returns the parser's own rendering of it.
 * Both return input longer than MAX_LENGTH unchanged, and tryConvertToNoRecord also returns
 * unchanged any text that starts with with.
 */
package com.fr.general.sql;

import com.fr.general.jsqlparser.JSQLParserException;
import com.fr.general.jsqlparser.parser.CCJSqlParserManager;
import com.fr.general.jsqlparser.parser.CCJSqlParserUtil;
import com.fr.general.jsqlparser.statement.Statement;
import com.fr.general.sql.converter.NoRecordConverter;
import com.fr.log.FineLoggerFactory;

import java.io.StringReader;

public class SqlUtils {
    private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
    /**
     * Character limit: a string of 10000 characters is still processed, while one of 10001 is
     * returned as it came in.
     */
    private static final int MAX_LENGTH = 10000;

    private static String convertToNoRecord(String askSql) throws JSQLParserException {
        return NoRecordConverter.convert(askSql);
    }


    /**   尝试将原始语句转化为不返回记录的sql, 转化失败或结果无效时返回原语句
     */
    public static String tryConvertToNoRecord(String askSql) {
        if (isTooLong(askSql)) {
            //sql 过长
            return askSql;
        }
        if (containsNewlyAddKeyWord(askSql)) {
            //含有with关键词的语句不做转化，直接返回原sql
            return askSql;
        }
        // dest starts as the input, so an exception anywhere in the try block leaves the original
        // text as the result; a ClassCastException for a non-SELECT statement is one such case.
        String dest = askSql;
        try {
            String converterSql = convertToNoRecord(askSql);
            // The converted text is parsed again, and only text the parser accepts replaces the
            // input; otherwise both strings are logged.
            if (isValid(converterSql)) {
                dest = converterSql;
            } else {
                //转化结果无法解析，退回原sql
                dest = askSql;
                FineLoggerFactory.getLogger().error("Convert To No Record Sql Error:" +
                        "\n        originalSql:" + askSql +
                        "\n        convertedSql:" + converterSql);
            }
        } catch (Throwable t) {
            //转化错了  表现为空指针异常之类的没办法处理
        }
        return dest;
    }

    private static boolean isTooLong(String askSql) {
        return askSql.length() > MAX_LENGTH;
    }

    private static boolean containsNewlyAddKeyWord(String askSql){
        if(askSql == null){
            return false;
        }
        String newSql = askSql.trim();
        // The trimmed text must be longer than four characters and its first four, compared
        // case-insensitively, must spell with. "  WITH t AS (...)" matches, while null or a bare
        // "with" gives false.
        if(newSql.length() > 4){
            return newSql.substring(0, 4).equalsIgnoreCase("with");
        }
        return false;
    }

    private static boolean isValid(String askSql) {
        try {
            parserManager.parse(new StringReader(askSql));
            return true;
        } catch (JSQLParserException e) {
            return false;
        }
    }

    public static String tryPureSqlText(String reviewSql) {
        if (reviewSql == null) {
            return null;
        }
        if (isTooLong(reviewSql)) {
            return reviewSql;
        }
        Statement originalSql = null;
        try {
            originalSql = CCJSqlParserUtil.parse(reviewSql);
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
            return reviewSql;
        }

        if (originalSql != null) {
            // The result is the parsed statement's toString, so the caller gets the parser's
            // rendering rather than the original spacing; on a parse failure the input is returned
            // after logging.
            reviewSql = originalSql.toString();
        }
        return reviewSql;
    }
}
