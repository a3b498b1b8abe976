/*
 * Uploads one file to a remote scan service over HTTP and turns the reply into a scan result.
 * performScan calls executeRequest, which builds a URL-encoded JSON description of the file for an
 * X-Object-Meta header, sends the file, and retries through RetryBackoff until it gets a usable
 * reply, is cancelled, or runs out of retries. While doing so it counts transient failures per
 * hash in the local cache table. performScan then reads the status code and result headers left in
 * the shared ScanState, reports infections, and caches the verdict for as long as the Expires
 * header allows. fetchOptions separately fetches an options body and caches it with its own
 * time-to-live.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telteno.browser.AddBookmarkPage;
import com.telteno.ufo.Infection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanSession {
   /**
    * Non-null only while executeRequest waits between retries; it is reset to null after each
    * wait.
    */
   public RetryBackoff currentCall = null;
   /**
    * Failure reasons set by executeRequest and checked by performScan in the order expired,
    * cancelled, authFailed, cacheUnavailable; all four are reset at the start of every request.
    */
   private boolean expired = false;
   private boolean authFailed = false;
   public boolean cancelled = false;
   private boolean cacheUnavailable = false;
   /**
    * Supplies scan URLs, query parameters and extra params, and is told about 401 replies.
    */
   public final ProbeSource params;
   /**
    * Local cache database holding verdicts and per-hash failure counters.
    */
   private final CacheEntryParser cache;
   /**
    * Single shared connection state; status code, headers, body and transfer timings are read from
    * it after each send.
    */
   public final ScanState connection;
   /**
    * Bytes uploaded for the current file, summed over all its retries.
    */
   public long bytesSent;

   /**
    * Resets the attempt counter, checks the stored user agent, turns on debug when the setting is
    * set, and always enables keep-alive.
    */
   private ScanSession(ScanState connection, ProbeSource params) {
      Context context = AppContextProvider.getContext();
      this.connection = connection;
      this.connection.attempt = 0;
      ScanState conn = this.connection;
      String engine = AddBookmarkPage.UserAgent.get(context);
      // A missing user agent is accepted; otherwise it must pass ScanState.isValid with bounds 31
      // and 256 and the DEL character excluded, or construction fails.
      boolean result = engine == null || ScanState.isValid(engine, 31, 256, "\u007f");
      if(!result) {
         throw new IllegalArgumentException("Header value can only contain 8-bit characters.");
      } else {
         conn.userAgent = engine;
         UltralightSettings lightSettings = UltralightSettings.getInstance();
         if(lightSettings.getBoolean("ULSETT_z21")) {
            connection.debug = true;
         }

         connection.keepAlive = true;
         this.params = params;
         this.cache = CacheEntryParser.getInstance(context);
         this.bytesSent = 0L;
      }
   }

   public ScanSession(ProbeSource params) {
      this(new ScanState(), params);
   }

   /**
    * Starts as UNKNOWN and keeps that value unless a branch below sets a verdict; an
    * idleScanProgress below zero leaves the parameter out of the URL.
    */
   public final AppContextProvider.ScanResult performScan(CachedFile cf, Infection infection, RetryBackoff retry, boolean forArchive, ScanStats scanStats, long idleScanProgress) {
      AppContextProvider.ScanResult result = AppContextProvider.ScanResult.UNKNOWN;
      this.cache.ensureOpen();
      if(this.executeRequest(cf, retry, forArchive, scanStats, idleScanProgress)) {
         // A 200 counts as a verdict only when X-TelteNo-Scan-Result says infected or grayware; a
         // 200 with any other value matches none of the branches below and stays UNKNOWN.
         boolean hasResponse = this.connection.statusCode == 200 && this.scanResultCode() != 0;
         if(hasResponse) {
            int code = this.scanResultCode();
            String hash = cf.readText();
            String infName = (String)this.connection.responseHeaders.get("X-TelteNo-Infection-Name");
            // Strips one pair of surrounding double quotes (char 34), so "\"Foo\"" becomes Foo; a
            // value of length 1 is left as it is.
            if(infName != null && infName.length() > 1 && infName.charAt(0) == 34 && infName.charAt(infName.length() - 1) == 34) {
               infName = infName.substring(1, infName.length() - 1);
            }

            CommandRequest.report(infection, hash, infName, code == 1);
            // Infected and grayware replies both set the stats level to INFECTED; only the result
            // tells them apart.
            scanStats.level = ScanStats.ScanStatsLevel.INFECTED;
            if(code == 1) {
               result = AppContextProvider.ScanResult.INFECTED;
               scanStats.result = ScanStats.ScanStatsResult.INFECTED;
            } else {
               result = AppContextProvider.ScanResult.INFECTED_PUA;
               scanStats.result = ScanStats.ScanStatsResult.INFECTED_PUA;
            }
         } else {
            hasResponse = this.connection.statusCode == 204;
            if(hasResponse) {
               result = AppContextProvider.ScanResult.CLEAN;
               scanStats.result = ScanStats.ScanStatsResult.CLEAN;
               scanStats.level = ScanStats.ScanStatsLevel.CLEAN;
            } else if(this.connection.statusCode == 413) {
               scanStats.level = ScanStats.ScanStatsLevel.FILE_TOO_LARGE;
            } else if(this.connection.statusCode == 429) {
               result = AppContextProvider.ScanResult.IDLE_SCAN_SIZE_LIMIT_EXCEEDED;
               scanStats.level = ScanStats.ScanStatsLevel.RATE_LIMITED;
            } else if(this.connection.statusCode == 399) {
               result = AppContextProvider.ScanResult.USE_SKELETON;
            }
         }

         long seconds;
         // Caches the verdict only when Expires lies in the future; for example, 3600 seconds
         // gives an entry expiring an hour from now, with the infection details and the code from
         // CommandRequest.toCode. This runs for every status, so UNKNOWN and rate-limited results
         // are cached too.
         if((seconds = SignatureVerifyCallback.secondsUntil((String)this.connection.responseHeaders.get("Expires"))) > 0L) {
            String hash = cf.readText();
            String inf = infection.details;
            int scanResult = CommandRequest.toCode(result);
            int intValue = (int)seconds;
            long now = System.currentTimeMillis() + (long)intValue * 1000L;
            CacheEntry entyry = new CacheEntry(hash, now, scanResult, inf, 2, null);
            this.cache.ensureOpen();
            this.cache.putEntry(entyry);
         }
      } else if(this.expired) {
         result = AppContextProvider.ScanResult.EXPIRED;
      } else if(this.cancelled) {
         result = AppContextProvider.ScanResult.CANCELLED;
      } else if(this.authFailed) {
         result = AppContextProvider.ScanResult.AUTHENTICATION_ERROR;
      } else if(this.cacheUnavailable) {
         result = AppContextProvider.ScanResult.UNKNOWN;
      } else {
         result = AppContextProvider.ScanResult.ERROR;
      }

      AppLog.LogChannel.log("sb: " + result.label);
      return result;
   }

   /**
    * Returns true only when a send ends with an OK outcome and a status other than 401, 408 or
    * 5xx, leaving the reply in connection. It returns false on cancellation, too many earlier
    * failures, exhausted retries or an exception, and a flag records which of these applied.
    */
   private boolean executeRequest(CachedFile cf, RetryBackoff retry, boolean forArchive, ScanStats scanStats, long idleScanProgress) {
      this.expired = false;
      this.authFailed = false;
      this.cacheUnavailable = false;
      this.cancelled = false;
      // Counts only this file's transfers.
      this.bytesSent = 0L;

      try {
         // Built once per call and reused on every retry; when it is null, no X-Object-Meta header
         // is added.
         String contentFingerprint = buildRequestBody(cf);
         boolean eligible = true;
         NetworkMonitor netMonitor = NetworkMonitor.getInstance();

         while(eligible) {
            // The URI and endpoint are rebuilt on each attempt, so each retry reads the settings
            // again.
            URI uri = this.buildUri(forArchive, idleScanProgress);
            String fileHash = cf.readText();
            this.cache.ensureOpen();
            CacheEntryParser cache = this.cache;
            // Files whose uploads already failed too often are not sent again.
            boolean cacheAvailable = TextUtils.isEmpty(fileHash) || cache.getCounter(fileHash) < 10;
            if(!cacheAvailable) {
               this.cacheUnavailable = true;
               return false;
            }

            String endpoint;
            // ULSETT_z29 equal to 1 selects the gen endpoint and any other value selects fso;
            // buildUri makes the same choice.
            if(UltralightSettings.getInstance().getLong("ULSETT_z29") == 1L) {
               endpoint = "gen";
            } else {
               endpoint = "fso";
            }

            ScanState.Entry outcome;
            // When offline, the send is skipped and the outcome is CANT_CONNECT, which still goes
            // through retry handling.
            if(netMonitor.isOnline(AppContextProvider.getContext())) {
               this.connection.baseUrl = this.params.resolveUrl("scan", endpoint);
               if(contentFingerprint != null) {
                  ScanState request = this.connection;
                  String hdrName = "X-Object-Meta";
                  String hdrValue = contentFingerprint;
                  // The header name is constant, so only an empty fingerprint can fail this check.
                  boolean invalid = TextUtils.isEmpty("X-Object-Meta") || TextUtils.isEmpty(contentFingerprint) || !"X-Object-Meta".startsWith("X-");
                  if(invalid) {
                     throw new IllegalArgumentException("Extra request header needs to start with X-");
                  }

                  if(!ScanState.isValid("X-Object-Meta", 32, 127, "()<>@,;:\\\"/[]?={}")) {
                     throw new IllegalArgumentException("Header key can only contain ASCII characters.");
                  }

                  if(!ScanState.isValid(hdrValue, 31, 256, "\u007f")) {
                     throw new IllegalArgumentException("Header value can only contain 8-bit characters.");
                  }

                  // The value is put into the shared connection's extraHeaders; each retry puts
                  // the same value again.
                  request.extraHeaders.put(hdrName, hdrValue);
               }

               ScanState sender = this.connection;
               String path = cf.getAbsolutePath();
               // The outcome enum reports transport-level success or the kind of failure; the HTTP
               // status is read from connection separately.
               outcome = sender.send(uri, new File(path));
               // Each transfer's bytes are added once it is done.
               this.bytesSent += this.connection.bytesTransferred;
               // The stats record the call as TYPE_FIRST for OK, TYPE_SECOND for a read timeout,
               // and TYPE_THIRD for any other outcome.
               int callType = RequestStats2.RequestKind.TYPE_THIRD;
               if(outcome == ScanState.Entry.OK) {
                  callType = RequestStats2.RequestKind.TYPE_FIRST;
               } else if(outcome == ScanState.Entry.READ_TIMEOUT) {
                  callType = RequestStats2.RequestKind.TYPE_SECOND;
               }

               long bytesSentTbl = this.connection.bytesTransferred;
               long timeSpentUploading = this.connection.uploadMillis;
               long timeSpentDownloading = this.connection.downloadMillis;
               ScanState conn = this.connection;
               // Pending entries are copied into a fresh list and cleared from the connection, so
               // the next attempt does not report them again.
               ArrayList statHosts = new ArrayList();
               statHosts.addAll(conn.pendingEntries);
               conn.pendingEntries.clear();
               boolean isSkeleton = cf.isValid();
               // The first attempt creates the merged stats, and later attempts for the same
               // ScanStats merge into them.
               if(scanStats.mergedStats == null) {
                  scanStats.mergedStats = new MergedStats(callType, bytesSentTbl, timeSpentUploading, timeSpentDownloading, outcome, statHosts, isSkeleton);
               } else {
                  scanStats.mergedStats.recordMerged(callType, bytesSentTbl, timeSpentUploading, timeSpentDownloading, outcome, statHosts, isSkeleton);
               }
            } else {
               outcome = ScanState.Entry.CANT_CONNECT;
            }

            AppLog.LogChannel.log("sbq: " + outcome.label);
            int statusCode = this.connection.statusCode;
            // Success needs an OK outcome and a status that is not 408, not any 5xx and not 401.
            // For example, 204 or 413 return true and leave the interpretation to performScan,
            // while 503 moves on to the retry handling.
            if(outcome == ScanState.Entry.OK && !(statusCode == 408 || statusCode >= 500 && statusCode < 600) && statusCode != 401) {
               return true;
            }

            // Cancellation ends the loop at once, without counting a failure or retrying.
            if(outcome == ScanState.Entry.CANCELLED) {
               return false;
            }

            int currentStatus;
            // Timeouts, protocol errors and 408 or 5xx replies count as transient failures; other
            // failures such as CANT_CONNECT or 401 may still be retried but are not counted.
            boolean transientFailure = outcome == ScanState.Entry.READ_TIMEOUT || outcome == ScanState.Entry.UNEXPECTED_100 || outcome == ScanState.Entry.UNEXPECTED_CLOSE || outcome == ScanState.Entry.MALFORMED_REPLY || (currentStatus = this.connection.statusCode) == 408 || currentStatus >= 500 && currentStatus < 600;
            if(transientFailure) {
               // Count the failure for this hash, trimming the table when it grows too large.
               fileHash = cf.readText();
               this.cache.ensureOpen();
               CacheEntryParser cacheDb = this.cache;
               boolean hashEmpty = TextUtils.isEmpty(fileHash);
               if(!hashEmpty) {
                  SQLiteDatabase db = cacheDb.database;
                  // When the table holds 500 rows or more, rows whose c3 time has passed are
                  // deleted first; if the table is still full, the 50 rows with the earliest c3 go
                  // too, and SQL errors in that second step are ignored.
                  if(DatabaseUtils.queryNumEntries(db, "t2") >= 500L) {
                     String[] whereArgs = new String[]{String.valueOf(System.currentTimeMillis())};
                     cacheDb.database.delete("t2", "c3 < ? ", whereArgs);
                     db = cacheDb.database;
                     if(DatabaseUtils.queryNumEntries(db, "t2") >= 500L) {
                        db = cacheDb.database;
                        String[] queryArgs = new String[]{"DELETE from t2 WHERE c1 IN (SELECT c1 from t2 ORDER BY c3 ASC LIMIT 50 )"};

                        try {
                           db.execSQL(queryArgs[0]);
                        } catch (SQLException e) {
                           ;
                        }
                     }
                  }

                  int count = cacheDb.getCounter(fileHash);
                  String[] hashArgs = new String[]{fileHash};
                  ContentValues values = new ContentValues();
                  values.put("c4", Integer.valueOf(count + 1));
                  // A first failure inserts a row that expires five hours later (18,000,000 ms)
                  // with c4 set to 1; later failures only raise c4, so the expiry is not extended.
                  if(count == 0) {
                     values.put("c2", fileHash);
                     values.put("c3", Long.valueOf(System.currentTimeMillis() + 18000000L));
                     db = cacheDb.database;
                     String nullColumn = null;
                     db.insert("t2", nullColumn, values);
                  } else {
                     db = cacheDb.database;
                     String where = "c2 = ? ";
                     db.update("t2", values, where, hashArgs);
                  }
               }
            }

            // A 401 is reported to params before the retry decision.
            if(statusCode == 401) {
               this.params.onUnauthorized();
            }

            eligible = false;
            // Another attempt runs only when a retry object has retries left and its wait returns
            // true; during the wait, currentCall holds that object.
            if(retry != null && retry.remainingRetries > 0) {
               eligible = true;
            }

            if(eligible) {
               this.currentCall = retry;
               eligible = this.currentCall.waitForRetry();
               this.currentCall = null;
            }
         }
      } catch (UnauthorizedException e) {
         this.expired = true;
      } catch (NetworkException e) {
         this.authFailed = true;
      }

      return false;
   }

   /**
    * Builds one JSON object per certificate entry, holding sha1 and the certificate's toString
    * when present; a null set gives an empty array, and a JSON error drops only that field.
    */
   private static JSONArray certificatesJson(ArchiveScanTarget target) {
      JSONArray jarray = new JSONArray();
      Set itemSet = target.certificates();
      if(itemSet != null) {
         Iterator iterator = itemSet.iterator();

         while(iterator.hasNext()) {
            ArchiveScanTarget.CertificateEntry entry = (ArchiveScanTarget.CertificateEntry)iterator.next();
            JSONObject jobj = new JSONObject();
            String sha1 = entry.sha1;
            if(sha1 != null) {
               try {
                  jobj.put("sha1", sha1);
               } catch (JSONException e) {
                  ;
               }
            }

            if(entry.certificate != null) {
               String certificate = entry.certificate.toString();
               try {
                  jobj.put("certificate", certificate);
               } catch (JSONException e) {
                  ;
               }
            }

            jarray.put(jobj);
         }
      }

      return jarray;
   }

   /**
    * Copies the permission strings into a JSON array; a null set gives an empty array.
    */
   private static JSONArray permissionsJson(ArchiveScanTarget info) {
      JSONArray permissionsJson = new JSONArray();
      Set permissions = info.permissions();
      if(permissions != null) {
         Iterator iterator = permissions.iterator();

         while(iterator.hasNext()) {
            String permission = (String)iterator.next();
            permissionsJson.put(permission);
         }
      }

      return permissionsJson;
   }

   /**
    * Wraps the current connection type under network_type; a JSON error leaves the object empty.
    */
   private static JSONObject networkInfoJson() {
      JSONObject deviceJson = new JSONObject();
      String networkType = SkuVerificationListener.getConnectionType();

      try {
         deviceJson.put("network_type", networkType);
      } catch (JSONException e) {
         ;
      }

      return deviceJson;
   }

   /**
    * Puts the size, sha1 and network info of every file into JSON; archives add app name,
    * installer, package, version, certificates and permissions, and skeleton archives add the
    * original size and sha1. The JSON text is then URL-encoded for use as a header value.
    */
   private static String buildRequestBody(CachedFile info) {
      JSONObject bodyObj = new JSONObject();
      long fileSize = info.getLength();

      try {
         bodyObj.put("file_size", fileSize);
      } catch (JSONException e) {
         ;
      }

      String sha1 = info.readText();
      if(sha1 != null) {
         try {
            bodyObj.put("sha1", sha1);
         } catch (JSONException e) {
            ;
         }
      }

      JSONObject networkDiagnoser = networkInfoJson();

      try {
         bodyObj.put("device", networkDiagnoser);
      } catch (JSONException e) {
         ;
      }

      String applicationName;
      if(info.getType() == CachedFile.Kind.ARCHIVE) {
         ArchiveScanTarget archive = (ArchiveScanTarget)info;
         // Each field calls loadMetadata only while that field is still null and metadataLoaded is
         // false.
         if(archive.applicationName == null && !archive.metadataLoaded) {
            archive.loadMetadata();
         }

         applicationName = archive.applicationName;
         if(applicationName != null) {
            try {
               bodyObj.put("application_name", applicationName);
            } catch (JSONException e) {
               ;
            }
         }

         if(archive.installer == null && !archive.metadataLoaded) {
            archive.loadMetadata();
         }

         String installer = archive.installer;
         if(installer != null) {
            try {
               bodyObj.put("installer", installer);
            } catch (JSONException e) {
               ;
            }
         }

         applicationName = archive.packageName();
         if(applicationName != null) {
            try {
               bodyObj.put("package_name", applicationName);
            } catch (JSONException e) {
               ;
            }
         }

         if(archive.appVersion == null && !archive.metadataLoaded) {
            archive.loadMetadata();
         }

         applicationName = archive.appVersion;
         if(applicationName != null) {
            try {
               bodyObj.put("app_version", applicationName);
            } catch (JSONException e) {
               ;
            }
         }

         JSONArray certificatesJson = certificatesJson(archive);

         try {
            bodyObj.put("certificates", certificatesJson);
         } catch (JSONException e) {
            ;
         }

         JSONArray permissionsJson = permissionsJson(archive);

         try {
            bodyObj.put("uses_permissions", permissionsJson);
         } catch (JSONException e) {
            ;
         }

         // isValid marks a skeleton, which is cast to ReplacedScanTarget to add the original
         // file's size and sha1 under skeleton_apk.
         if(info.isValid()) {
            ReplacedScanTarget skeleton = (ReplacedScanTarget)archive;
            JSONObject skeletonJson = new JSONObject();
            long origFileSize = skeleton.origFileSize;

            try {
               skeletonJson.put("orig_file_size", origFileSize);
            } catch (JSONException e) {
               ;
            }

            applicationName = skeleton.origSha1;
            if(applicationName != null) {
               try {
                  skeletonJson.put("orig_sha1", applicationName);
               } catch (JSONException e) {
                  ;
               }
            }

            try {
               bodyObj.put("skeleton_apk", skeletonJson);
            } catch (JSONException e) {
               ;
            }
         }
      }

      try {
         // For example, {"file_size":10} encodes to %7B%22file_size%22%3A10%7D.
         applicationName = URLEncoder.encode(bodyObj.toString(), "UTF-8");
         return applicationName;
      } catch (UnsupportedEncodingException e) {
         return null;
      }
   }

   /**
    * Extra params are URL-encoded and appended after the query, then the idle progress.
    */
   private URI buildUri(boolean forArchive, long idleScanProgress) throws NetworkException, UnauthorizedException {
      String scopePrefix;
      if(UltralightSettings.getInstance().getLong("ULSETT_z29") == 1L) {
         scopePrefix = "gen";
      } else {
         scopePrefix = "fso";
      }

      String basepath = this.params.buildUrl("scan", scopePrefix);
      StringBuilder builder = new StringBuilder(basepath);
      this.params.appendQuery(builder, forArchive);
      Map extraParams = this.params.extraParams("scan", scopePrefix);
      if(extraParams != null && extraParams.size() > 0) {
         Iterator iterator = extraParams.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry param = (Entry)iterator.next();
            String key = (String)param.getKey();
            String val = (String)param.getValue();
            builder.append("&");
            builder.append(encode(key)).append("=").append(encode(val));
         }
      }

      // A negative value leaves the parameter out, as fetchOptions does by passing -1; a value of
      // 5 adds &idle_scan_progress=5.
      if(idleScanProgress >= 0L) {
         String progress = String.valueOf(idleScanProgress);
         builder.append("&");
         builder.append("idle_scan_progress").append("=").append(progress);
      }

      String uriText = builder.toString();
      return URI.create(uriText);
   }

   /**
    * Spaces become + and reserved characters become %XX; if encoding throws, the raw text is
    * returned.
    */
   private static String encode(String text) {
      try {
         return URLEncoder.encode(text, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         return text;
      }
   }

   /**
    * Returns the cached options while the ULSETT_z22 time still lies in the future; otherwise it
    * asks the server and caches a fresh body. It returns null on any failure and leaves the
    * earlier cache in place.
    */
   public final String fetchOptions(UltralightSettings settings) {
      long currentTimeMillis = System.currentTimeMillis();
      if(settings.getLong("ULSETT_z22") > currentTimeMillis) {
         String cachedOptions = settings.getString("ULSETT_z23");
         return cachedOptions;
      } else {
         URI uri = null;

         try {
            uri = this.buildUri(false, -1L);
         } catch (NetworkException e) {
            return null;
         } catch (UnauthorizedException e) {
            // An UnauthorizedException is ignored and leaves uri null, so nothing is sent and null
            // is returned.
            ;
         }

         if(uri != null) {
            ScanState.Entry outcome = this.connection.send(uri);
            if(outcome == ScanState.Entry.OK) {
               String text = (String)this.connection.responseHeaders.get("Options-TTL");
               byte[] content = this.connection.responseBody;
               String type = (String)this.connection.responseHeaders.get("Opt-body-type");
               long ttl = 0L;
               String options = null;
               // Only a body typed Skeleton-APK-Recipe with a positive numeric Options-TTL is
               // stored; for example, a TTL of 600 keeps it for ten minutes.
               if("Skeleton-APK-Recipe".equals(type)) {
                  if(text != null) {
                     try {
                        ttl = Long.parseLong(text);
                     } catch (NumberFormatException e) {
                        ;
                     }
                  }

                  if(content != null) {
                     try {
                        options = new String(content, "UTF-8");
                     } catch (UnsupportedEncodingException e) {
                        ;
                     }
                  }
               }

               if(ttl > 0L && options != null) {
                  settings.setLong("ULSETT_z22", System.currentTimeMillis() + 1000L * ttl);
                  settings.setString("ULSETT_z23", options);
                  return options;
               }
            }
         }

         return null;
      }
   }

   /**
    * Maps X-TelteNo-Scan-Result to 1 for infected, 2 for grayware, and 0 for any other value or a
    * missing header; the comparison is case-sensitive.
    */
   private int scanResultCode() {
      String resultHeader = (String)this.connection.responseHeaders.get("X-TelteNo-Scan-Result");
      boolean infected = "infected".equals(resultHeader);
      if(infected) {
         return 1;
      } else {
         boolean grayware = "grayware".equals(resultHeader);
         return grayware?2:0;
      }
   }
}
