/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves. */
package com.lidroid.xutils.http.client.multipart;

/**
 * A multipart/form-data HttpEntity: httpmime's entity does the work (addPart(String, body)).
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
