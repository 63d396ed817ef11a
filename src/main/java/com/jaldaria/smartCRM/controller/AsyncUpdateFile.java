/*
 * Uploads one file to the web service off the UI thread. The constructor stores the folder name,
 * file name and file content, and doInBackground sends them as the UploadFileWithByte call through
 * SoapUtil.soap on endpoint 1. SoapUtil.resetUrl must have set the server address before execute
 * is called.
 */
package com.jaldaria.smartCRM.controller;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class AsyncUpdateFile extends AsyncTask<String, String, String>{
	
	private String folder;
	private String name;
	private String file;

	public AsyncUpdateFile(String folder, String name, String file) {
		
		this.folder = folder;
		this.name = name;
		this.file = file;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}

	/**
	 * Ignores its params. Returns the response text, or "error" when the call fails with one of
	 * the three caught exceptions; other runtime errors still reach the task.
	 */
	@Override
	protected String doInBackground(String... params) {

		String methodName = "UploadFileWithByte";

		HashMap<String, String> properties = new HashMap<String, String>();
		
		properties.put("f", this.file);
		properties.put("fileName", this.name);
		properties.put("folderName", this.folder);
		
		String result = "error"; 
		
		try {
			
			result = SoapUtil.soap(1, properties, methodName).toString();
			
		}catch (NullPointerException e) {

			Log.e("Get user, NullPointerException", String.valueOf(e.getMessage()));
			e.printStackTrace();

		} catch (IOException e) {

			Log.e("Get user, IOException", String.valueOf(e.getMessage()));
			e.printStackTrace();

		} catch (XmlPullParserException e) {

			Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
			e.printStackTrace();

		} 
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
	}
}
