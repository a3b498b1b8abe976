/*
 * An IntentService that, for each intent, gets a remote settings XML document and applies it
 * through a RemoteSettingsWorker. The document is downloaded over HTTP, or in test mode taken from
 * a string extra. After the worker runs, the service records the new file version if settings
 * changed, broadcasts that handling is done, and may post an apply-status response to the server.
 * The remote setting file version in ApplicationSettings is shared state across runs: it is seeded
 * to "0", compared with the store URL value to decide whether to skip, and switched to "IDLE" on
 * the first response check.
 */
package com.telteno.ms.settings.remote;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.core.ElapsedPeriod;
import app.core.LocalBroadcastHelper;
import app.core.MmtMessageType;
import app.core.NotificationHelper;
import app.core.SettingsRequestSender;
import app.core.UpdateRequestBuilder;
import app.core.UpdateStatusMonitor;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RemoteSettingsService extends IntentService {

	final private String schemaVersion = "1";
	final private MobileSecurityApplication application = MobileSecurityApplication.getInstance();
	public RemoteSettingsService() {
		super("RemoteSettingsService");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean showNotification = intent.getBooleanExtra("rss.extra.show_notification", false); 
		String xmlTestFile = intent.getStringExtra("rss.extra.xml_content");
		// Test mode depends only on whether the XML content extra is present; test runs never read
		// or write the stored version.
		boolean isTest = (xmlTestFile != null) ? true : false;
		
		if (!isTest){
			// Seeding "0" gives the comparison below a value and marks the first run, which
			// idleRequestResponseHandled later detects.
			if (ApplicationSettings.getInstance().getRemoteSettingFileVersion() == null)
				ApplicationSettings.getInstance().setRemoteSettingFileVersion("0");
		}
		
		// The worker's constructor sets skipped to true, so a run counts as skipped unless a
		// document passes the protocol check.
		RemoteSettingsWorker worker = new RemoteSettingsWorker(showNotification);
		
		
		UpdateStatusMonitor updateStatusMonitor = UpdateStatusMonitor.getInstance();
		ElapsedPeriod newestPolicyRange = updateStatusMonitor.getStatus();
		
		// With the status in the FIFTH or SIXTH category nothing is fetched or applied, so the run
		// ends with skipped true and no changes.
		if (!(newestPolicyRange.periodDays == ElapsedPeriod.Category.FIFTH || newestPolicyRange.periodDays == ElapsedPeriod.Category.SIXTH)) {
			if (xmlTestFile == null){
				String policyIdUpdatedOn = FsmsUpdateInformation.getInstance(worker.application).getProductName();
				String storeUrl = FsmsUpdateInformation.getInstance(worker.application).getStoreUrl();
				String remoteVersion = ApplicationSettings.getInstance().getRemoteSettingFileVersion();
				
				// The download is skipped when the product name is missing or empty, or when the
				// store URL value is null or equals the version already recorded at the end of an
				// earlier successful run.
				if(policyIdUpdatedOn == null || policyIdUpdatedOn.length() == 0 
					|| storeUrl == null || storeUrl.equals(remoteVersion)){
					worker.skipped = true;
				}else{
					InputStream stream = null;
					try {
						SettingsRequestSender settingRequest = new SettingsRequestSender(worker.application);
						String requestString = SettingsRequestSender.buildUrl(settingRequest.builder.getUrl(MmtMessageType.mmtRemoteSettingsDownload), settingRequest.builder.getParameters(MmtMessageType.mmtRemoteSettingsDownload));
						URL url = new URL(requestString);
						HttpURLConnection connection = settingRequest.network.openConnection(url);
						connection.connect();
						
						stream = settingRequest.readResponse(connection);
						
						if (stream != null) {
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							// Buffering lets isXmlHeader mark and reset the stream, so the parser
							// still reads the header bytes it inspected.
							stream = new BufferedInputStream(stream);
							if (RemoteSettingsWorker.isXmlHeader((BufferedInputStream) stream)){
								Document document = builder.parse(stream);
								// skipped is cleared only for a document whose protocol fields
								// match, but applySettings may set it again.
								if (worker.matchesProtocolParams(document)) {
									worker.skipped = false;
									worker.hasChanges = worker.applySettings(document);
									if (worker.hasChanges && worker.showNotification) {
										new NotificationHelper(worker.application).showNotification(-30);
									}
								}
							}
						}
					} catch (ParserConfigurationException | SAXException | IOException e) {
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}else{  // only for test
				InputStream stream = null;
				try {

					if (xmlTestFile != null){
						byte[] utf8Bytes = null;
						// The test string is encoded as UTF-8 bytes so it goes through the same
						// header check and parse as a download.
						utf8Bytes = xmlTestFile.getBytes("UTF-8");
						stream = new ByteArrayInputStream(utf8Bytes);
					}

					if (stream != null) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						stream = new BufferedInputStream(stream);
						if (RemoteSettingsWorker.isXmlHeader((BufferedInputStream) stream)){
							Document document = builder.parse(stream);
							if (worker.matchesProtocolParams(document)) {
								worker.skipped = false;
								worker.hasChanges = worker.applySettings(document);
								if (worker.hasChanges && worker.showNotification) {
									new NotificationHelper(worker.application).showNotification(-30);
								}
							}
						}
					}
				} catch (ParserConfigurationException | SAXException | IOException e) {
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}

			}

		}

		//Check conditions for updating remote version
		Pair<Boolean, Boolean> pair = new Pair<Boolean, Boolean>(worker.hasChanges, worker.skipped);
		boolean hasChanges = pair.first;
		boolean isSkipped = pair.second;
		// Recording the store URL value as the version makes the next run with the same value skip
		// at the check above.
		if (hasChanges && !isSkipped && !isTest){
			String storeUrl = FsmsUpdateInformation.getInstance(this).getStoreUrl();
			ApplicationSettings.getInstance().setRemoteSettingFileVersion(storeUrl);
		}

		//Notify app, remote settings are done
		String intentString;
		// Test runs use a different action so they can be received outside the local broadcast
		// channel.
		if (isTest)
			intentString = "com.telteno.ms.rss.bc_remote_settings_handled";
		else
			intentString = "rss.bc_remote_settings_handled";
		Intent broadcast = new Intent(intentString);
		broadcast.putExtra("rss.bc_extra_changes_happened", hasChanges);
		if (!isTest){
			LocalBroadcastHelper.getInstance(application).sendBroadcast(broadcast);
		}else{
			// for test case provides the request Id
			int requestId = intent.getIntExtra("rss.extra.request_id",0); 
			broadcast.putExtra("rss.bc_extra_request_id", requestId);
			this.sendBroadcast(broadcast);
		}

		//Check conditions for sending settings response
		boolean settingsIdle = false;
		if (!isTest){ 
			// This call also changes the stored version from "0" to "IDLE", so only the first real
			// run after seeding sees true.
			settingsIdle = idleRequestResponseHandled();
		}
		// A response is withheld on that first idle run and on skipped runs; a real run that was
		// not skipped gets one even when nothing changed.
		boolean needsResponse = (settingsIdle || isSkipped);


		//Send settings response, if needed
		if (!needsResponse && !isTest){
			try {
				SettingsRequestSender settingRequest = new SettingsRequestSender(application);
				String responseUrl = settingRequest.builder.getUrl(MmtMessageType.mmtRemoteSettingsResponse);
				UpdateRequestBuilder requestBuilder = settingRequest.builder;
				Hashtable<String, String> params = new Hashtable<String, String>();
				FsmsUpdateInformation information = FsmsUpdateInformation.getInstance(requestBuilder.m_context);
				// The server receives the support email value as KEY, the store URL value as
				// FILE_ID and a fixed APPLY_STATUS of "1".
				params.put("KEY", information.getSupportEmail());
				params.put("FILE_ID", information.getStoreUrl());
				params.put("APPLY_STATUS", "1");
				String requestString = SettingsRequestSender.buildUrl(responseUrl, UpdateRequestBuilder.encodeParameters(params));
				URL url = new URL(requestString);
				HttpURLConnection post = settingRequest.network.openPostConnection(url);
				try {
					InputStream response = settingRequest.readResponse(post);
					if (response != null) {
						response.close();
					}
				} finally {
					// The connection is released even when reading the response throws; the outer
					// catch then drops the error.
					post.disconnect();
				}
			} catch (Exception e) {
				// a failed response is ignored
			}		
		}

	}


	/**
	 * Returns true only when the stored version is still "0". In that case it replaces the value
	 * with "IDLE", so later calls return false unless the value is set back to "0".
	 */
	private boolean idleRequestResponseHandled() {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		boolean wasIdle = "0".equals(settings.getRemoteSettingFileVersion());
		if (wasIdle) {
			settings.setRemoteSettingFileVersion("IDLE");
		}
		return wasIdle;
	}




}
