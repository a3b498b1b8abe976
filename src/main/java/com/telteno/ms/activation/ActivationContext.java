package com.telteno.ms.activation;

import app.core.SmsMessageInfo;

class ActivationContext {
	
	String key;
	SmsMessageInfo pendingSms;
	/**
	 * Set to false by the engine so a retry of key lookup skips the licence file.
	 */
	boolean licenceXmlEnabled = true;
	String licenceFilePath;
	

}
