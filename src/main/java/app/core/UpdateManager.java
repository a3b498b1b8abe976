/*
 * Runs activation, the update and info check, the promotion refresh and the update package
 * download on a background HandlerThread. A caller takes the singleton from getInstance, calls
 * attachListener to start the worker and register its own Handler, then posts what codes 502, 503,
 * 505 or 506 to workerHandler. Each step replies to that Handler with the same what and a result
 * code in arg1, where 1 means success. The state field is set when each step starts and ends. When
 * a reply finds no listener, the worker thread is stopped, so later requests need attachListener
 * again. The update offer found by 503 (newVersion, expectedSize, mandatoryUpdate) is what 506
 * downloads.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.ui.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.xmlpull.v1.XmlPullParserException;

public final class UpdateManager implements Handler.Callback, BillingHelper.Listener
{
    /**
     * Created eagerly in the static initializer so that getInstance can synchronize on it without
     * a null check.
     */
    private static UpdateManager instance;
    static
    {
    	instance = new UpdateManager();
    }

    private final MobileSecurityApplication application;

    /**
     * Created by attachListener and cleared by stopWorker; handleMessage runs on this thread's
     * looper.
     */
    private HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * The single listener that receives results and progress. It is read and written only under
     * the instance lock.
     */
    private Handler callbackHandler;

    private Downloader downloader;
    /**
     * Volatile because the worker writes it while other threads may read it through the public
     * field. It is 0 only until the first getInstance call, and every step sets its own nonzero
     * value.
     */
    public volatile int state;

    /**
     * Exists only when the resources offer in-app purchase; otherwise it is null, and case 502
     * then skips billing.
     */
    private final BillingHelper activation;

    private String newVersion;
    private int expectedSize;
    /**
     * The update offer set by a successful 503 request. It is cleared before each activation
     * attempt, so a failed attempt reports null, 0 and false.
     */
    private boolean mandatoryUpdate;

    private UpdateManager()
    {
        super();

        downloader = null;
        state = 0;
        newVersion = null;
        expectedSize = 0;
        mandatoryUpdate = false;

        application = MobileSecurityApplication.getInstance();

        if (UiHelper.hasInAppPurchaseOption(application.getResources()))
        {
        	application.getResources();

        	// The billing helper reports back through onActivated on this object, and it gets the
        	// stored user UUID.
        	activation = new BillingHelper(
            		application,
                    "", 
                    "", 
                    this,
                    ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_USER_UUID)
                	);
        } else
        {
            activation = null;
        }
    }

    public static final UpdateManager getInstance()
    {
        // The constructor is the only place state is set to 0, so resetState runs only on the
        // first call. The downloader is created here and not in the constructor, and it is
        // recreated whenever it is null.
        synchronized (instance)
        {
            if (instance.state == 0)
            {
                instance.resetState();
            }
            if (instance.downloader == null)
            {
                instance.downloader = new Downloader(instance.application);
            }
        }
        return instance;
    }

    public final synchronized void attachListener(Handler listener)
    {
        // The worker is created only once per start. A second call only swaps the listener, so
        // only one listener gets results at a time.
        if (workerHandler == null)
        {
            workerThread = new HandlerThread("UpdateManagerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), this);
        }
        callbackHandler = listener;
    }

    public final synchronized void detachListener(Handler listener)
    {
        // Only the current listener can detach itself, so a late detach from an older Handler
        // cannot drop a newer one.
        if (listener == callbackHandler)
        {
            callbackHandler = null;
        }
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        // Each handled code returns true. An unknown code falls through to return false.
        switch (msg.what)
        {
        case 502:
        {
            state = 62;
            final String activationId=FsmsUpdateInformation.getInstance(application).getActivationId();
                         
            // With a billing helper and a stored, non-empty activation id, billing runs first: a
            // busy helper resumes its pending task, an idle one starts activation with the current
            // id. When billing ends it calls onActivated, which leads to requestUpdate.
            if ((activation != null)&&(activationId.length()!=0))
            {
                final BillingHelper helper = activation;
                final String currentActivationId = FsmsUpdateInformation.getInstance(application).getActivationId();
                if (helper.state != BillingHelper.State.IDLE)
                {
                    helper.pendingTask.execute();
                } else
                {
                    helper.state = BillingHelper.State.ACTIVATING;
                    helper.activationId = currentActivationId;
                    helper.activationTask.execute();
                }

                return true;
            } else
            {
                // Without billing, the step asks the listener directly with a 502 reply whose arg1
                // is 1.
                requestUpdate();

                return true;
            }
        }
        case 503:
        {
            String activationKey = null;
            boolean trialActivationRequest = false;

            // obj is the key to activate, or null for a plain update check; arg1 == 1 marks the
            // key as a trial request, which activateKey sends without checking the key's format.
            final String arg1 = (String)msg.obj;
            if (arg1 != null)
            {
                if (msg.arg1 == 1)
                {
                    trialActivationRequest = true;

                    activationKey = arg1;
                } else
                {
                    activationKey = arg1;
                }
            }
            state = 64;

            // The offer is cleared before the network call, so any failure reports no version,
            // size 0 and not mandatory.
            cancelNotifications();
            newVersion = null;
            expectedSize = 0;
            mandatoryUpdate = false;

            final int result = activateKey(activationKey, trialActivationRequest);
            if (result == 1)
            {
                final ServiceState serviceState = UpdateStatusMonitor.getInstance().getServiceState();
                
                final ApplicationSettings applicationSettings=ApplicationSettings.getInstance(); 
                final ClockOffset serverTime = ClockOffset.getInstance();
                // -1000 means that no server time is available
                applicationSettings.setLastUpdateDate(serverTime.offsetMillis != -1000L ? new Date(serverTime.offsetMillis) : TimeSync.getInstance(application).now());

                final FsmsUpdateInformation fsmsUpdateInformation = FsmsUpdateInformation.getInstance(application);
                
                // Once the user has dismissed the SMS registration prompt 5 times, the action is
                // forced to 0. Otherwise info key 11 is parsed; for example "3" stores 3.
                final int pendingSmsRegistrationActionDismissalCount=applicationSettings.getPendingSmsRegistrationActionDismissalCount();
                final int pendingSmsRegistrationAction;
                if (pendingSmsRegistrationActionDismissalCount>=5)
                {
                	pendingSmsRegistrationAction=0;
                }
                else
                {
                	// The server may leave key 11 out; that means no SMS registration action.
                	final String smsAction=fsmsUpdateInformation.getInfoXmlValue(11);
                	pendingSmsRegistrationAction=smsAction.isEmpty() ? 0 : Integer.parseInt(smsAction);
                }
                applicationSettings.setPendingSmsRegistrationAction(pendingSmsRegistrationAction);

                final int subscriptionPendingRequest=applicationSettings.getSmsConfirmedSubscriptionPendingRequest();
                // The pending subscription request is cleared when it equals 2, or when it is any
                // nonzero value while the service is already subscribed.
                if ((subscriptionPendingRequest==2)
                	||((subscriptionPendingRequest!=0)
                		&&(serviceState==ServiceState.Subscribed)))
                {
                	applicationSettings.setSmsConfirmedSubscriptionPendingRequest(0);
                }

                final UpdateStatusMonitor statusMonitor = UpdateStatusMonitor.getInstance();
                // Asks the status monitor's own handler to process message 101 after the new info
                // is stored.
                final Message statusMessage = statusMonitor.handler.obtainMessage(101);
                statusMonitor.handler.sendMessage(statusMessage);
               
                newVersion = null;
                expectedSize = 0;
                mandatoryUpdate = false;

                // Offer an update only if the advertised version is newer than the installed one
                final FsmsUpdateInformation updateInformation = FsmsUpdateInformation.getInstance(application);
                final String latestVersionName = updateInformation.getInfoXmlValue(9);
                VersionNumber installedVersion = VersionNumber.parse(PackageHelper.getVersionName((Context) application));
                if (installedVersion == null)
                {
                    installedVersion = VersionNumber.parse("0.0.0");
                }
                final VersionNumber latestVersion = VersionNumber.parse(latestVersionName);
                if (latestVersion != null)
                {
                    // Only the first part that differs is compared. For installed 2.3.9 and latest
                    // 2.4.0, the minors give 4 - 3 = 1, so the update is offered; for installed
                    // 3.0.0 and latest 2.9.9, the majors give -1, so it is not. An unparsable
                    // installed version counts as 0.0.0.
                    int difference = 0;
                    if (latestVersion.major != installedVersion.major)
                    {
                        difference = latestVersion.major - installedVersion.major;
                    } else if (latestVersion.minor != installedVersion.minor)
                    {
                        difference = latestVersion.minor - installedVersion.minor;
                    } else if (latestVersion.patch != installedVersion.patch)
                    {
                        difference = latestVersion.patch - installedVersion.patch;
                    }
                    if (difference > 0)
                    {
                        newVersion = latestVersionName;
                        mandatoryUpdate = updateInformation.isMandatoryUpdate();
                    }
                }
                if (newVersion != null)
                {
                    // The expected package size comes from info key 10 and is read only when a
                    // newer version was found.
                    expectedSize = Integer.parseInt(updateInformation.getInfoXmlValue(10));
                }
            }
            state = 65;
            synchronized (this)
            {
                // The reply carries the activation result in arg1 and the update offer in obj,
                // even when the offer is empty.
                if (callbackHandler != null)
                {
                    final Message toSend = callbackHandler.obtainMessage(503, result, 0, new UpdateInfo(newVersion, expectedSize, mandatoryUpdate));
                    callbackHandler.sendMessage(toSend);
                } else
                {
                    stopWorker();
                }
            }
            return true;
        }
        case 505:
        {
            int result;

            state = 68;
            // Any failure code from processUpdateInfo is replaced by 1, so the listener is always
            // told this step succeeded.
            result = processUpdateInfo();
            if (result != 1)
            {
                result = 1;
            }
            state = 69;
            synchronized (this)
            {
                if (callbackHandler != null)
                {
                	callbackHandler.sendMessage(callbackHandler.obtainMessage(505, result, 0));
                } else
                {
                    stopWorker();
                }
            }
            return true;
        }
        case 506:
        {
        	int result=1;
            state = 70;
            // A download happens only after a 503 step found a newer version with a positive size.
            // Otherwise the step replies 1 without downloading anything.
            if ((newVersion != null) && (newVersion.length() > 0) && (expectedSize > 0))
            {
                final StringBuilder path = new StringBuilder();
                result = downloadUpdate("update.apk", path);
                if (result == 1)
                {
                    // The final package path is stored in the settings only when download, size
                    // check and rename all succeeded.
                    ApplicationSettings.getInstance().setSoftwareUpdatePackagePath(path.toString());
                }
            }
            state = 71;
            synchronized (this)
            {
                if (callbackHandler != null)
                {
                    final Message toSend = callbackHandler.obtainMessage(506, result, 0);
                    callbackHandler.sendMessage(toSend);
                } else
                {
                    stopWorker();
                }
            }
            return true;
        }
        default:
        {
            final int what = msg.what;
            break;
        }
        }
        return false;
    }

    /**
     * Removes pending messages with what 0, quits the looper and drops both worker references, so
     * the next attachListener starts a fresh thread.
     */
    private synchronized void stopWorker()
    {
        if (workerThread != null)
        {
            workerHandler.removeMessages(0, null);
            workerHandler = null;

            workerThread.getLooper().quit();
            workerThread = null;
        }
    }

    @Override
    protected final void finalize() throws Throwable
    {
        try
        {
            if (workerThread != null)
            {
                workerHandler.removeMessages(0, null);

                workerThread.getLooper().quit();
                workerThread = null;
            }
        } finally
        {
            super.finalize();
        }
    }

	@Override
	public final void onActivated()
	{
		requestUpdate();
	}

	/**
	 * Marks state 63 and tells the listener with a 502 reply whose arg1 is 1. Without a listener
	 * it stops the worker.
	 */
	private void requestUpdate()
	{
		state = 63;
		synchronized (this)
		{
			if (callbackHandler != null)
			{
				callbackHandler.sendMessage(callbackHandler.obtainMessage(
						502, 
						1, 0));
			} else
			{
				stopWorker();
			}
		}
	}

	/* Private Methods */
	private void resetState()
	{
		cancelNotifications();
		application.getFileStreamPath("download.tmp").delete();
		
        newVersion = null;
        expectedSize = 0;
        mandatoryUpdate = false;
        
        state = 61;
    }
    
    /**
     * Returns 1 on success or a negative code. A non-empty, non-trial key that fails
     * PlatformUtils.isValidKey returns -19 before any request is made. A null key sends an update
     * request, a trial key a long-key activation, and any other key an activation. The response
     * stream is closed on every path that reaches the end.
     */
    private int activateKey(final String activationKey, final boolean isTrialActivationRequest)
    {
        if ((activationKey != null) && (!activationKey.equals("")))
        {
            if (!isTrialActivationRequest)
            {
                if (!PlatformUtils.isValidKey(activationKey))
                {
                    return -19;
                }
            }
        }
        InputStream response = null;
        int result = 1;

        try
        {
        	final Downloader.Request request = new Downloader.Request(1);
        	request.type = activationKey == null ? MmtMessageType.mmtUpdate : (isTrialActivationRequest ? MmtMessageType.mmtLongKeyActivate: MmtMessageType.mmtActivate);
        	request.key = activationKey;
        	request.actxml = null;
        	response = downloader.openStream(request);
            if (response == null)
            {
                // With no response stream, the code comes from the HTTP status the downloader
                // recorded.
                result = toResultCode();
            }
        } catch (IOException e)
        {
            // The innermost cause decides the code: certificate validity or peer verification
            // failures give -27, and every other I/O error gives -5.
            Throwable rootCause = e;
            while (rootCause.getCause() != null)
            {
                rootCause = rootCause.getCause();
            }
            if ((rootCause instanceof CertificateNotYetValidException)
            || (rootCause instanceof CertificateExpiredException)
            || (rootCause instanceof SSLPeerUnverifiedException))
            {
                result = -27;
            } else
            {
                result = -5;
            }
        }
        if (result == 1)
        {
            result = applyResponse(activationKey != null, response);
        }
        PlatformUtils.closeQuietly(response);
        return result;
    }
    
    /**
     * Parses the first response as info XML and stores it only after a second request, made
     * through fetchActivation, succeeds. Parse errors or an empty result give -6, an I/O error in
     * the second request gives -7, a failed store gives -8, and any other result comes from the
     * recorded HTTP status.
     */
    private int applyResponse(final boolean isKeyActivationRequest, final InputStream response)
    {
        Hashtable<String, String> newValues = null;

        try
        {
        	final InfoXmlParser parser = new InfoXmlParser(response);
        	newValues = parser.values;
        	
            if (newValues.isEmpty())
            {
                return -6;
            }
        } catch (IOException e)
        {
            return -6;
        } catch (XmlPullParserException e)
        {
            return -6;
        }
        int result;
        try
        {
        	final InputStream miraElixirResponse = downloader.fetchActivation(isKeyActivationRequest, newValues);
            if (miraElixirResponse != null)
            {
                final Scanner miraElixirResponseScanner = new Scanner(miraElixirResponse);

                // The "\\A" delimiter makes next() read the whole remaining stream as one token,
                // so the response is drained before closing. An empty stream throws
                // NoSuchElementException, which is ignored.
                miraElixirResponseScanner.useDelimiter("\\A");
                try
                {
                    miraElixirResponseScanner.next();                                                            
                } catch (NoSuchElementException noSuchElementException)
                {                        
                }                        
                PlatformUtils.closeQuietly(miraElixirResponse);
            }
            // Checked after the second request, so its recorded HTTP status decides the result.
            result = toResultCode();
            if (result == 1)
            {
                final FsmsUpdateInformation fsmsUpdateInformation = FsmsUpdateInformation.getInstance(application);

                final String previousActivationId = fsmsUpdateInformation.getActivationId();
                boolean firstTime = false;
                if (fsmsUpdateInformation.storeInfoXml(newValues))
                {
                    // Logging is turned on when the stored activation id changed with this info,
                    // or when promotions are disabled; otherwise it is turned off.
                    if (!fsmsUpdateInformation.getActivationId().equals(previousActivationId))
                    {
                    	firstTime = true;
                    }
                    if (firstTime || (!fsmsUpdateInformation.isPromoEnabled()))
                    {
                    	firstTime = true;
                    }
                    
                    fsmsUpdateInformation.isPromoEnabled();
                    
                    FeatureSettings.getInstance().setLoggingEnabled(firstTime);
                }
                else
                {
                    result = -8;
                }
            }
        } catch (IOException e1)
        {
            result = -7;
        }
        return result;
    }

    /**
     * Refreshes promotion content only when the URL in info key 22 differs from the stored
     * promotion message 7. A non-empty new URL is downloaded and stored, and an empty one clears
     * the stored content. Fetch failures give -10 and store failures give -11. After any change,
     * the schedule is reset to the epoch, the URL is marked as not launched, and the promotion
     * service is rescheduled.
     */
    private int processUpdateInfo()
    {
        int result = 1;

        final StringBuilder promotionMessageUrlBuilder = new StringBuilder();

        final ContextHolder wrapper = new ContextHolder(application);
        
        final FsmsUpdateInformation fsmsUpdateInformation = FsmsUpdateInformation.getInstance(wrapper.context);

        final String newPromotionMessageUrl = fsmsUpdateInformation.getInfoXmlValue(22);

        String oldPromotionMessageUrl = null;
        oldPromotionMessageUrl = fsmsUpdateInformation.getPromotionMessage(7);

        promotionMessageUrlBuilder.setLength(0);
        if ((newPromotionMessageUrl != null) && (newPromotionMessageUrl.length() > 0))
        {
            promotionMessageUrlBuilder.append(newPromotionMessageUrl);
        }

        final boolean promotionContentNeedsUpdate = (!newPromotionMessageUrl.equals(oldPromotionMessageUrl)); /* implicit null checking here */

        if (promotionContentNeedsUpdate)
        {
            if (promotionMessageUrlBuilder.toString().length() > 0)
            {
                InputStream stream = null;
                try
                {
                	final Downloader.Request request = new Downloader.Request(4);
                	request.type = MmtMessageType.mmtPromotionMessage;
                	stream = downloader.openStream(request);
                } catch (IOException e1)
                {
                    PlatformUtils.closeQuietly(stream);
                    return -10;
                }
                if (stream != null)
                {
                    if (!FsmsUpdateInformation.getInstance(application).storePromotionMessaging(stream))
                    {
                        result = -11;
                    }
                    PlatformUtils.closeQuietly(stream);
                } else
                {
                    return -10;
                }
            } else
            {
            	FsmsUpdateInformation.getInstance(wrapper.context).clearPromotionMessaging();
            }

            final ApplicationSettings applicationSettings=ApplicationSettings.getInstance();
            applicationSettings.setScheduledPromotionTime(new Date(0));
            applicationSettings.setPromotionMessageUrlLaunched(false);

            PromotionService.schedule(application);
        }
        return result;
    }
    
    /**
     * Writes the package to download.tmp in the app's private files, checks that its size matches
     * expectedSize, then renames it to name in the same directory, deleting any existing file of
     * that name first. The codes are: -15 when the file cannot be opened, -12 for an I/O error
     * while opening the stream, -18 for a read error, -16 for a close or rename failure, and -14
     * for a size mismatch.
     */
    private int downloadUpdate(final String name, final StringBuilder resultPath)
    {
        final StringBuilder filePath = new StringBuilder();

        FileOutputStream output = openDownloadFile("download.tmp", filePath);
        if (output == null)
        {
            return -15;
        }
        InputStream input = null;
        int result = 1;
        try
        {
        	input = downloader.openStream(new Downloader.Request(5));
            if (input == null)
            {
                result = toResultCode();
            }

            if (result == 1)
            {
                result = copyWithProgress(input, output, expectedSize);
            }
        } catch (IOException e)
        {
        	result = -12;
        } finally
        {
            PlatformUtils.closeQuietly(input);
        }
        
        // The output is closed before the size check, so File.length sees every written byte. A
        // close error only replaces a success code.
        try
        {
            output.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            if (result == 1)
            {
            	result = -16;
            }
        }
        if (result == 1)
        {
            // The downloaded file must have exactly the advertised size
            final File downloaded = new File(filePath.toString());
            if (!((downloaded.exists()) && (downloaded.isFile()) && (downloaded.length() == expectedSize)))
            {
                result = -17;
            }
            if (result == 1)
            {
                final File current = new File(filePath.toString());
                File updatePackage = null;
                if ((current.exists()) && (current.isFile()))
                {
                    updatePackage = new File(current.getParent(), name);
                    if (((updatePackage.exists()) && (updatePackage.isFile()) && (!updatePackage.delete()))
                        || (!current.renameTo(updatePackage)))
                    {
                    	updatePackage = null;
                    }
                }
                if (updatePackage != null)
                {
                    resultPath.setLength(0);
                    resultPath.append(updatePackage.getPath());
                } else
                {
                	result = -16;
                }
            }
        }
        // Both size checks, in copyWithProgress and above, return -17, which the caller sees as
        // -14.
        if (result == -17)
            return -14;
        else
            return result;
    }

    /**
     * filePath is cleared first so that it stays empty when opening fails. MODE_PRIVATE replaces
     * any earlier file of that name, so a new download never appends to an old one.
     */
    private FileOutputStream openDownloadFile(final String filename, StringBuilder filePath)
    {
        filePath.setLength(0);
        FileOutputStream output = null;
        try
        {
            output = application.openFileOutput(filename, MobileSecurityApplication.MODE_PRIVATE);
        } catch (IOException e)
        {
            output = null;
        }
        if (output != null)
        {
            filePath.append(application.getFileStreamPath(filename).getPath());
        }
        return output;
    }

    /**
     * Copies chunk by chunk until readChunk returns -1, and posts a 507 progress event with the
     * current state and byte counts after each chunk. With an expected size of 1000, chunks of 600
     * and 600 give 1200 > 1000, so the copy stops at once with -17. A stream that ends at 900 also
     * gives -17. An expected size of 0 turns off both checks.
     */
    private int copyWithProgress(final InputStream fetchStream, final FileOutputStream saveStream, final int totalExpectedSize)
    {
        int amountRead = 0;
        int totalAmountRead = 0;

        do
        {
           try
           {
        	   amountRead = downloader.readChunk(fetchStream, saveStream);
           } catch (IOException e)
           {
               e.printStackTrace();
               return -18;
           }
           
            if (amountRead != -1)
            {
                totalAmountRead += amountRead;

                if ((totalExpectedSize > 0) && (totalAmountRead > totalExpectedSize))
                {
                	return -17;
                }

                final int updateState = state;
                synchronized (this)
                {
                    if (callbackHandler != null)
                    {
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(507, new AppDialogEvent(updateState, totalAmountRead, totalExpectedSize)));
                    }
                }
            }
        } while (amountRead != -1);
        if ((totalExpectedSize > 0) && (totalAmountRead != totalExpectedSize))
        {
            return -17;
        }
        return 1;
    }

    /**
     * Maps the downloader's latest recorded HTTP status to a result code. 200 gives 1, and both
     * 404 and any status not listed give -25.
     */
    private int toResultCode()
    {
        switch (downloader.lastResponse.statusCode)
        {
		case HttpURLConnection.HTTP_OK:
			return 1;
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            return -20;
        case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
            return -21;
        case HttpURLConnection.HTTP_FORBIDDEN:
            return -22;
        case HttpURLConnection.HTTP_NOT_FOUND:
            return -25;
        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            return -23;
        case HttpURLConnection.HTTP_UNAVAILABLE:
            return -24;
        default:
            return -25;
        }
    }
	
	/**
	 * Cancels the fixed set of six notification ids used by this app, so stale update notices
	 * disappear when a step or a reset starts.
	 */
	private void cancelNotifications()
	{
        final NotificationHelper notifications = new NotificationHelper(application);
        notifications.notificationManager.cancel(-20);
        notifications.notificationManager.cancel(-2);
        notifications.notificationManager.cancel(-3);
        notifications.notificationManager.cancel(-4);
        notifications.notificationManager.cancel(-19);
        notifications.notificationManager.cancel(-16);
	}
}
