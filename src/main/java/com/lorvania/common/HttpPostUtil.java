/*
 * Builds and sends one POST to a fixed URL, or fetches an image from it with GET, through Apache's
 * DefaultHttpClient. Text parameters go into a UTF-8 form body until a file is added. From then on
 * the request is a multipart entity, and later text joins it as parts. The parameters stay on the
 * instance, so sending again resends them all.
 */
package com.lorvania.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostUtil {
	MultipartEntity mpEntity;
	List<NameValuePair> txtParamList = new ArrayList<NameValuePair>();

	HttpPost post;
	HttpGet get;
	DefaultHttpClient httpClient;

	String url;

	/**
	 * Only stores the URL; nothing is opened until send or downImg.
	 */
	public HttpPostUtil(String url) throws Exception {
		this.url = url;
	}

	/**
	 * 添加文本
	 * 
	 * @param name
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void addTextParameter(String name, String value)
			throws UnsupportedEncodingException {
		// Text added before the first file stays in txtParamList, which send does not use once
		// mpEntity exists. To send text alongside files, add a file first.
		if (mpEntity != null) {
			StringBody par = new StringBody(value);
			mpEntity.addPart(name, par);
		} else {
			txtParamList.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * 添加文件
	 * 
	 * @param name
	 * @param f
	 * @throws UnsupportedEncodingException
	 */
	public void addFileParameter(String name, File f)
			throws UnsupportedEncodingException {
		if (mpEntity == null) {
			mpEntity = new MultipartEntity();
		}
		FileBody file = new FileBody(f);
		mpEntity.addPart(name, file);
	}

	/**
	 * 发送数据
	 * 
	 * @return 返回数据
	 * @throws Exception
	 */
	public String send() throws Exception {
		// Creates a new client on every call and shuts it down after. Returns the body only for
		// status 200, otherwise null.
		String res = null;
		initConnection();
		post = new HttpPost(url);
		if (mpEntity != null) {
			post.setEntity(mpEntity);
		} else {
			post.setEntity(new UrlEncodedFormEntity(txtParamList, "UTF-8"));
		}
		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
			res = EntityUtils.toString(response.getEntity(), "utf-8");
		}
		httpClient.getConnectionManager().shutdown();
		return res;
	}

	public Bitmap downImg() throws Exception {
		Bitmap bitmap = null;
		try {
			initConnection();
			get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution.
				options.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		// Any failure, including a status other than 200, yields null.
		return bitmap;
	}

	private void initConnection() throws Exception {
		httpClient = new DefaultHttpClient();
		// Sets a 3000 ms connection timeout on a fresh client; send and downImg each build their
		// own client this way on every call.
		httpClient.getParams().setParameter("http.connection.timeout", 3000);
	}

}
