/*
 * Describes an email attachment as a file name plus its bytes, either raw or wrapped as a
 * DataSource.
 */
package com.fr.stable.email;

import javax.activation.DataSource;

public interface EmailAttachmentProvider {

	public String getFileName();

	public DataSource getByteArrayDataSource();

	public byte[] getData();
}
