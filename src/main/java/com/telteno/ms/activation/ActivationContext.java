/*
 * Mutable state that one engine's activation steps read and write in turn.
 */
package com.telteno.ms.activation;

import app.core.SmsEntry;

class ActivationContext {
	
	String key;
	SmsEntry pendingSms;
	boolean licenceXmlEnabled = true;
	String licenceFilePath;
	

}
