/*
 * Uploads pending events to a configured endpoint each time it is called. call asks the host
 * whether uploading is allowed and takes its pending list. uploadEvents turns the events into JSON
 * arrays of at most ten and POSTs each array through postPayload and createConnection. After each
 * accepted batch the host's markSent receives those events. Finally call reports one status to the
 * host: 1 sent, 2 failed, 3 nothing to send, matching UploadTaskHost.UploadStatus.
 */
package app.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventUploadTask implements Callable<Object>
{
   private final EventUploader queue;
   private final URL endpoint;
   private final String userAgent;
   private final SSLSocketFactory sslSocketFactory;

   /**
    * Builds the User-Agent once, in the form "<vm name>/<vm version> (<os name>; Android
    * <release>) DataPipeline/<sdkVersion> (Android Client SDK)", from JVM system properties and
    * the platform release. The socket factory may be null, which leaves the connection's default
    * TLS setup in place.
    */
   public EventUploadTask(EventUploader uploader, URL url, String sdkVersion, SSLSocketFactory socketFactory)
   {
      queue = uploader;
      endpoint = url;
      StringBuilder sb = new StringBuilder();
      sb.append(System.getProperty("java.vm.name"));
      sb.append("/");
      sb.append(System.getProperty("java.vm.version"));
      sb.append(" (");
      sb.append(System.getProperty("os.name"));
      sb.append("; Android ").append(Build.VERSION.RELEASE).append(") DataPipeline/");
      sb.append(sdkVersion).append(" (Android Client SDK)");
      userAgent = sb.toString();
      sslSocketFactory = socketFactory;
   }

   /**
    * Returns null on every path; the outcome reaches the caller only through reportResult. A
    * refused upload is reported as 2 (failed) and an empty queue as 3.
    */
   public final Object call()
   {
      if (!queue.canUpload())
      {
         queue.reportResult(2);
         return null;
      }
      LinkedList<PendingEvent> pendingEvents = queue.getPendingEvents();
      if (pendingEvents.isEmpty())
      {
         queue.reportResult(3);
         return null;
      }
      queue.reportResult(uploadEvents(pendingEvents) ? 1 : 2);
      return null;
   }

   /**
    * Each event is serialized with one timestamp taken at the start of its batch, and the
    * timestamp is refreshed after every sent batch. For example, 23 events go out as 10, then 10,
    * then a final 3. If the second post fails, the loop stops and the method returns false. The
    * first ten stay marked as sent and the rest stay pending.
    */
   private synchronized boolean uploadEvents(LinkedList<PendingEvent> list)
   {
      JSONArray batch = new JSONArray();
      LinkedList<PendingEvent> batchEvents = new LinkedList<>();
      boolean success = true;
      long currentTimeMillis = System.currentTimeMillis();
      // batchEvents mirrors batch, so markSent receives exactly the events whose JSON was
      // accepted.
      for (PendingEvent event : list)
      {
         JSONObject jsonData = event.toJson(currentTimeMillis);
         batch.put(jsonData);
         batchEvents.add(event);
         // send in batches of 10 events
         if (batch.length() >= 10)
         {
            String payload = batch.toString();
            batch.length();
            if (!(success = postPayload(payload)))
            {
               break;
            }
            queue.markSent(batchEvents);
            batch = new JSONArray();
            batchEvents.clear();
            currentTimeMillis = System.currentTimeMillis();
         }
      }
      // Sends the remainder below ten; it is skipped after a failed batch, so nothing past the
      // failure is posted.
      if (success && batch.length() > 0)
      {
         String payload = batch.toString();
         batch.length();
         if (success = postPayload(payload))
         {
            queue.markSent(batchEvents);
         }
      }
      return success;
   }

   /**
    * Returns false only when the request should be retried. This covers a connection that could
    * not be created, an I/O failure, and the statuses 408, 500, 503 and 504. Every other outcome
    * returns true, including other 3xx, 4xx and 5xx statuses, so those events are marked sent and
    * not tried again.
    */
   private boolean postPayload(String payload)
   {
      boolean retry = false;
      HttpURLConnection connection = createConnection(payload);
      if (connection != null)
      {
         try
         {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(payload);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            int responseCode = connection.getResponseCode();
            if (responseCode >= 300)
            {
               if (responseCode == 408 || responseCode == 500 || responseCode == 503 || responseCode == 504)
               {
                  retry = true;
               }
               // The error body is read to its end and thrown away; its content is never used.
               InputStream errorStream = connection.getErrorStream();
               if (errorStream != null)
               {
                  BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                  while (true)
                  {
                     String readLine = bufferedReader.readLine();
                     if (readLine == null)
                     {
                        break;
                     }
                  }
                  bufferedReader.close();
               }
            }
         }
         catch (ProtocolException e)
         {
            retry = false;
         }
         catch (IOException e)
         {
            retry = true;
         }
         finally
         {
            connection.disconnect();
         }
      }
      else
      {
         retry = true;
      }
      return !retry;
   }

   /**
    * Returns null only when openConnection itself throws. If a later setter throws, such as
    * setRequestMethod with ProtocolException, the partly configured connection is still returned
    * and postPayload goes on with it.
    */
   private HttpURLConnection createConnection(String payload)
   {
      HttpURLConnection connection = null;
      try
      {
         HttpURLConnection openedConnection = (HttpURLConnection) endpoint.openConnection();
         try
         {
            openedConnection.setDoOutput(true);
            openedConnection.setDoInput(true);
            // With redirects off, a 3xx answer reaches postPayload as a status of 300 or more,
            // which it does not retry.
            openedConnection.setInstanceFollowRedirects(false);
            openedConnection.setUseCaches(false);
            openedConnection.setRequestMethod("POST");
            openedConnection.setRequestProperty("Accept", "application/json");
            openedConnection.setRequestProperty("Content-Type", "application/json");
            openedConnection.setRequestProperty("charset", "utf-8");
            // The length is counted with the platform default charset, the same charset the
            // OutputStreamWriter in postPayload uses to write the body.
            openedConnection.setRequestProperty("Content-Length", Integer.toString(payload.getBytes().length));
            openedConnection.setRequestProperty("User-Agent", userAgent);
            // Connect and read each get 10 seconds; a timeout surfaces as an IOException in
            // postPayload and so counts as retryable.
            openedConnection.setConnectTimeout(10000);
            openedConnection.setReadTimeout(10000);
            // The custom socket factory is applied only to HTTPS connections and only when one was
            // supplied.
            if (sslSocketFactory == null || !(openedConnection instanceof HttpsURLConnection))
            {
               return openedConnection;
            }
            ((HttpsURLConnection) openedConnection).setSSLSocketFactory(sslSocketFactory);
            return openedConnection;
         }
         catch (IOException e)
         {
            return openedConnection;
         }
      }
      catch (IOException e)
      {
         return connection;
      }
   }

   /**
    * The callbacks an upload task needs from its host: the events to send, which events were
    * accepted, whether uploading is currently allowed, and the final status.
    */
   public interface UploadTaskHost
   {

      LinkedList<PendingEvent> getPendingEvents();

      void reportResult(int status);

      void markSent(LinkedList<PendingEvent> list);

      boolean canUpload();

      /**
       * Names for the status codes passed to reportResult; call passes the literal values.
       */
      final class UploadStatus
      {

         public static final int SENT;
         public static final int FAILED;
         public static final int EMPTY;
         protected UploadStatus()
         {
         }
         static
         {
            SENT = 1;
            FAILED = 2;
            EMPTY = 3;
         }
      }
   }
}
