/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves. */
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

/**
 * A text part in UTF-8, sent by httpmime's StringBody.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) {
		super(text, ContentType.create("text/plain", Consts.UTF_8));
	}
}
