/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/**
 * A file part, sent by httpmime's FileBody.
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
