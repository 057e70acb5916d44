/*
 * Pairs an internal Java type code with a java.sql.Types column type; the four shared constants
 * cover keys stored as BIGINT, strings as VARCHAR, booleans as BIT and integers as INTEGER.
 */
package com.fr.data.dao;

import java.sql.Types;

public interface MappingType {

	public static final MappingType COMMON_KEY = new MappingType() {
		public byte getJavaType() {
			return 1;
		}

		public int getColumnType() {
			return Types.BIGINT;
		}
	};

	public static final MappingType COMMON_STRING = new MappingType() {
		public byte getJavaType() {
			return 3;
		}

		public int getColumnType() {
			return Types.VARCHAR;
		}
	};

	public static final MappingType COMMON_BOOLEAN = new MappingType() {
		public byte getJavaType() {
			return 4;
		}

		public int getColumnType() {
			return Types.BIT;
		}
	};

	public static final MappingType COMMON_INTEGER = new MappingType() {
		public byte getJavaType() {
			return 0;
		}

		public int getColumnType() {
			return Types.INTEGER;
		}
	};

	byte getJavaType();

	int getColumnType();
}
