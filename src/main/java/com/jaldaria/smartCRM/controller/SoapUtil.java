/*
 * Sends SOAP 1.1 calls through ksoap2 to one of two endpoints. resetUrl fills the static addresses
 * that soap reads, so it must run before any call. The id passed to soap picks both the endpoint
 * and the auth header text. The getCase helpers let model classes turn the anyType{} marker into
 * -1 or an empty string.
 */
package com.jaldaria.smartCRM.controller;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapUtil {

	private final static String NAMESPACE = "http://tempuri.org/";

	public static String URL;
	private static String URL_SERVER;
	private static String URL_SERVER_LEG;

	
	/**
	 * An empty url leaves all three addresses unchanged; a null url throws NullPointerException at
	 * equals.
	 */
	public static void resetUrl(String url){
		
		if(!url.equals("")){
			
			URL = url;
			URL_SERVER = URL+"/webservices/pocketpc/smartphone.asmx";
			URL_SERVER_LEG = URL+"/webservices/mobile/leteatgo.asmx";
		}
	}
	
	/**
	 * Each map entry becomes a request property in the map's iteration order, which a HashMap does
	 * not fix. Only ids 1 and 2 get an endpoint. The response is logged through toString, so a
	 * null response throws there.
	 */
	public static Object soap(int id, Map<String, String> properties, String method) throws IOException, XmlPullParserException, NullPointerException {

		String SOAP_ACTION = NAMESPACE + method;

		SoapObject request = new SoapObject(NAMESPACE, method);

		for (Map.Entry<String, String> entry : properties.entrySet())
			request.addProperty(entry.getKey(), entry.getValue());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		envelope.headerOut = buildAuthHeader(id);

		HttpTransportSE androidHttpTransport = null;

		switch (id) {
		case 1:
			androidHttpTransport = new HttpTransportSE(URL_SERVER);
			break;
		case 2:
			androidHttpTransport = new HttpTransportSE(URL_SERVER_LEG);
			break;
		default:
			break;
		}

		androidHttpTransport.debug = true;

		
		
		androidHttpTransport.call(SOAP_ACTION, envelope);
	

		Object result = envelope.getResponse();

		Log.i("Log : ","result = " + result.toString());
		
		return result;

	}

	/**
	 * Wraps UserName and Password in one AuthHeader element, returned as a one-element array for
	 * headerOut; any other id leaves both elements without text.
	 */
	private static Element[] buildAuthHeader(int id) {

		Element userName = new Element().createElement(NAMESPACE, "UserName");
		Element password = new Element().createElement(NAMESPACE, "Password");

		switch (id) {
		case 1:
			userName.addChild(Node.TEXT, "example-user-1");
			password.addChild(Node.TEXT, "PASSWORD_PLACEHOLDER_1");
			break;
		case 2:
			userName.addChild(Node.TEXT, "example-user-2");
			password.addChild(Node.TEXT, "PASSWORD_PLACEHOLDER_2");
			break;
		default:
			break;

		}

		Element root = new Element().createElement(NAMESPACE, "AuthHeader");

		root.addChild(Node.ELEMENT, userName);
		root.addChild(Node.ELEMENT, password);

		Element[] header = new Element[1];
		header[0] = root;

		return header;
	}
	
	/**
	 * Compares without trimming, so only an exact, case-insensitive anyType{} becomes -1. Other
	 * non-numeric text throws NumberFormatException.
	 */
	public static int getCaseIntValue(String value){

		if(!value.equalsIgnoreCase("anyType{}"))
			return Integer.parseInt(value);
		
		return -1;
	}
	
	public static double getCaseDoubleValue(String value){

		if(!value.equalsIgnoreCase("anyType{}"))
			return Double.parseDouble(value);
		
		return -1;
	}
	
	
	/**
	 * Unlike the number helpers, this trims before comparing, but it returns a real value
	 * untrimmed.
	 */
	public static String getCaseStringValue(String value){

		if(value.trim().equalsIgnoreCase("anyType{}"))
			return "";
		
		return value;
	}
}
