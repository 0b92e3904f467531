/*
 * Fetches a response body as text, or an image as a Bitmap, over HttpURLConnection with
 * Connection's 30-second timeouts. The method defaults to POST and can be changed with
 * setRequestMethod. connectMsServer first consults the shared connectivity flag and the
 * login-check switch, then reads the whole stream; any failure along the way yields null.
 * connectImgServer decodes the stream straight into a bitmap and logs the outcome.
 */
package com.lorvania.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.lorvania.R;
import com.lorvania.ui.LoginActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpClient {
	private final Context context;

	/**
	 * Static, so the no-network toast shows once per process across all instances. Nothing here
	 * resets it, and once it is true a call without network goes on to try the request.
	 */
	private static boolean Network_Tip = false;
	private String requestMethod = Connection.REQUEST_POST;
	private boolean loginCheck;

	public HttpClient(final Context context) {
		this.context = context;
	}

	public final String connectMsServer(String urlStr) {
		String result = null;
		// 无网络时只提示一次
		if (!Connection.IS_CONNECT && !Network_Tip) {
			Network_Tip = true;
			Toast.makeText(context, R.string.network_is_gone,
					Toast.LENGTH_LONG).show();
			return null;
		}
		// With loginCheck on, every call opens LoginActivity and returns null without contacting
		// the server.
		if (loginCheck) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return null;
		}
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = connectGetStream(urlStr);
			bis = new BufferedInputStream(is);
			byte[] bt = new byte[2048];
			// The bytes are decoded once at the end, so a character split between two reads
			// stays whole.
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int len;
			while ((len = bis.read(bt)) != -1) {
				content.write(bt, 0, len);
			}
			bis.close();
			bis = null;
			is.close();
			is = null;
			// Decodes the bytes with the platform default charset.
			result = content.toString();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
		}
		return result;
	}

	public final Bitmap connectImgServer(String urlStr) {
		if (!Connection.IS_CONNECT) {
			return null;
		}
		InputStream is = connectGetStream(urlStr);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if (is != null) {
				is.close();
			}
		} catch (final IOException e) {
			// Ignore.
		}
		// The logged name is the piece of the URL between the first "images" and any later one.
		String[] path = urlStr.split("images");
		String name = path[1];
		if (bitmap == null) {
			Log.i("IMG", name + "下载失败");
		} else {
			Log.i("IMG", name + "下载成功");
		}
		return bitmap;
	}

	private final InputStream connectGetStream(String urlStr) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(Connection.READTIMEOUT);
			conn.setConnectTimeout(Connection.CONNECTTIMEOUT);
			conn.setRequestMethod(requestMethod);
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the URL is malformed or the connection fails, since every exception is caught
		// and only printed.
		return inputStream;
	}

	public void setLoginCheck(boolean loginCheck) {
		this.loginCheck = loginCheck;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
}
