/*
 * Immutable record of a function: a numeric ID, an optional description and a localization key.
 * The ID is either given directly or derived from a name through
 * FunctionHelper.generateFunctionID, and identity rests on the ID alone.
 */
package com.fr.stable.fun;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

public class FunctionRecord {
	private int id = -1;

	/**
	 * 函数描述。
	 */
	private String description = StringUtils.EMPTY;
	private String localeKey = StringUtils.EMPTY;

	/**
	 * 函数名要保持唯一.
	 *
	 * @param name
	 * @return
	 */
	public static FunctionRecord create(String name, String localeKey) {
		return new FunctionRecord(name, StringUtils.EMPTY, localeKey);
	}

	public static FunctionRecord create(String name, String description, String localeKey) {
		return new FunctionRecord(name, description, localeKey);
	}

	public static FunctionRecord create(int id, String localeKey) {
		return new FunctionRecord(id, StringUtils.EMPTY, localeKey);
	}

	public static FunctionRecord create(int id, String description, String localeKey) {
		return new FunctionRecord(id, description, localeKey);
	}

	private FunctionRecord(String name, String description, String localeKey) {
		// Names are hashed to an int ID; if MD5 is unavailable the ID is -1.
		this(FunctionHelper.generateFunctionID(name), description, localeKey);
	}

	private FunctionRecord(int id, String description, String localeKey) {
		this.id = id;
		this.description = description;
		this.localeKey = localeKey;
	}


	public int getId() {
		return id;
	}

	public String getDescription() {
		// An empty or null description falls back to the localized text for localeKey.
		return StringUtils.isEmpty(description) ? InterProviderFactory.getProvider().getLocText(localeKey) : description;
	}

    public String getLocaleKey() {
        return localeKey;
    }

    @Override
    public boolean equals(Object other) {
		// Records are equal when their IDs match, so two names whose hashes share the same first
		// nine digits count as the same function.
		return other instanceof FunctionRecord && ((FunctionRecord) other).id == this.id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
