/*
 * Splits a list load into three steps run by AsyncTask: preLoad on the UI thread before starting,
 * backgroundLoad with the given JSON on a worker thread, and uiProcess on the UI thread with its
 * result.
 */
package com.lorvania.common;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

public abstract class ListLoader extends AsyncTask<JSONObject, Integer, JSONObject> {

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		preLoad();
	}
	
	protected void preLoad() {}

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		return backgroundLoad(params);
	}
	
	protected abstract JSONObject backgroundLoad(JSONObject... params);

	@Override
	protected void onPostExecute(JSONObject result) {
		uiProcess(result);
	}
	
	protected abstract void uiProcess(JSONObject result) ;
}
