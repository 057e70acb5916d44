/*
 * Rewrites a SELECT so that it returns no rows. It parses the text, picks a converter that fits
 * the shape of the select body, and lets that converter edit the parsed tree. Subclasses implement
 * convert to change the tree and getSql to print it, and getConvertedSql calls the two in that
 * order.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.JSQLParserException;
import com.fr.general.jsqlparser.expression.Expression;
import com.fr.general.jsqlparser.parser.CCJSqlParserManager;
import com.fr.general.jsqlparser.statement.select.PlainSelect;
import com.fr.general.jsqlparser.statement.select.Select;
import com.fr.general.jsqlparser.statement.select.SelectBody;
import com.fr.general.jsqlparser.statement.select.SetOperationList;

import java.io.StringReader;

/**
 * 将查询语句转化为不返回记录的查询语句
 */
public abstract class NoRecordConverter {
    private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
    protected static final Expression NOT_EQUAL = NotEqual.getInstance();
    private boolean isConverted = false;

    public static String convert(String askSql) throws JSQLParserException {
        return create(askSql).getConvertedSql();
    }

    protected static NoRecordConverter create(String askSql) throws JSQLParserException {
        // The cast throws ClassCastException when the parsed statement is not a Select.
        return wrapWithConverter(((Select) parserManager.parse(new StringReader(askSql))).getSelectBody());
    }

    protected static NoRecordConverter wrapWithConverter(SelectBody selectBody) {
        // Set operations get a converter that wraps each branch in turn. Any body that is neither
        // a plain select nor a set operation goes to NullNoRecordConverter.
        if (selectBody instanceof PlainSelect) {
            return new PlainSelectNoRecordConverter((PlainSelect) selectBody);
        } else if (selectBody instanceof SetOperationList) {
            return new UnionNoRecordConverter((SetOperationList) selectBody);
        } else {
            return new NullNoRecordConverter(selectBody);
        }
    }


    protected String getConvertedSql() {

        // The isConverted flag runs convert at most once per instance, so a second getConvertedSql
        // call prints the same tree without converting it again.
        if (!isConverted) {
            convert();
            isConverted = true;
        }
        return getSql();
    }

    protected abstract String getSql();

    public abstract void convert();
}
