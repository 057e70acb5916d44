/*
 * Converts JDBC values into strings or images for report use. A resolver is loaded by reflection
 * at class initialisation and applied by resolveOtherValue; if loading fails, the failure is
 * logged and values pass through unchanged. The string helpers return an empty string on null
 * input or on a read failure instead of throwing.
 */
package com.fr.data;

import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.file.FineFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;

import javax.imageio.ImageIO;

/**
 * 
 * DBUtils
 */
public class DataBaseUtils {
	/**
     * 用于程序内部获取请求的字段名.
     */
    public static final String REQ_IN = "__inputstream__";
    private static DataValueResolver resolver = null;

	static {
		String name = "com.fr.data.DBDataValueResolver";
		try {
			// Any Throwable, including a missing class, leaves resolver null.
			Class<?> cls = Class.forName(name);
			resolver = (DataValueResolver) cls.newInstance();
		} catch (Throwable es) {
			FineLoggerFactory.getLogger().error(es.getMessage(), es);
		}
	}

	/**
	 * clob2String.
	 * @param clob CLOB.
	 * @return String.
	 */
	public static String clob2String(Clob clob) {
		if (clob == null) {
			return "";
		}
		try {
			// reader2String closes the stream obtained from the CLOB.
			return reader2String(clob.getCharacterStream());
		} catch (SQLException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}

		return "";
	}

	/**
	 * reader2String.
	 * @param reader 读
	 * @return String.
	 */
	public static String reader2String(java.io.Reader reader) {
		if (reader == null) {
			return "";
		}

		StringWriter write = new StringWriter();
		StringBuffer buffer;
		try {
			// The reader is closed here on success and on IOException, so callers must not reuse
			// it.
			IOUtils.copyCharTo(reader, write);
			buffer = write.getBuffer();
			reader.close();
			write.close();
		} catch (java.io.IOException es) {
			try {
				reader.close();
			} catch (IOException e1) {
				FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
			}
			try {
				write.close();
			} catch (IOException e2) {
				FineLoggerFactory.getLogger().error(e2.getMessage(), e2);
			}
			// A read failure gives an empty string, so callers can't tell it apart from empty
			// text.
			return "";
		}

		return buffer.toString();
	}
	
	/**
	 * 我们将结果集某些值处理一下 
	 * 
	 * @param rsv 数据库值
	 * @param isPartFR 是不是填报报表块 如果为填报
	 * @param isUnLimitLength 不限制字符的长度
	 * @param parameterEncoding 参数编码
	 * @param inoutDS 是否内嵌数据集
	 * @param presentationType 图片是数据库的 还是 用户动态设置的 还是 server定义的图片
	 * 
	 * @return 还是处理后的值
	 */
	public static Object resolveOtherValue(Object rsv, boolean isPartFR, boolean isUnLimitLength, Object parameterEncoding, boolean inoutDS, PresentationType presentationType) {
		if (resolver != null) {
			rsv = resolver.resolveOtherValue(rsv, isPartFR, isUnLimitLength, parameterEncoding, inoutDS, presentationType);
		}
		return rsv;
	}
	
	/**
	 * 我们将数据库中获取到的File类型格式化一下, 如果是图片就做一下图片显示
	 * 
	 * @param value 值
	 * @return 结果
	 */
	public static Object resolveFRFileValue(Object value) {
		if (value instanceof FineFile) {
            FineFile imageFile = (FineFile) value;
            // Only files of type "image" are decoded, via ImageIO.read, which returns null when no
            // installed reader handles the bytes; other files and other values are returned
            // unchanged.
            if ("image".equals(imageFile.getType())) {
                try {
                    value = ImageIO.read(new ByteArrayInputStream(imageFile.getBytes()));
                } catch (IOException e) {
    				FineLoggerFactory.getLogger().error(e.getMessage(), e);
    				// A decoding IOException is logged and replaced by an empty string.
    				return "";
                }
            }
        }	
		return value;
	}
}
