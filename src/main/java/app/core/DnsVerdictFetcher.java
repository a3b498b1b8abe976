/*
 * Gets a DNS-hijack verdict in two HTTP steps, with retries. runDnsCheck first asks the "urlping"
 * service for a ping_url and appends the configured apikey. It then requests that URL and maps its
 * "verdict" field to GOOD, UNCERTAIN or HIJACKED. Failures set request.status to 100, 102, 103 or
 * 104, as the inline comments name them. These are retried under a fresh RetryBackoff.
 * serverErrorCount is shared with mapErrorCode and reset at the start of each check.
 */
package app.core;

import android.text.TextUtils;

import com.telteno.browser.AddBookmarkPage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DnsVerdictFetcher {

	private ProbeSource config;
	private RequestFactory httpClient;
	private DnsCheckResults results;
	/**
	 * Holds the connection of the most recent request and is reused for both steps.
	 */
	private ConnectionHolder response;
	private int serverErrorCount = 0;

	public DnsVerdictFetcher(ProbeSource endpointSource,
			RequestFactory httpClient, DnsCheckResults results) {
		this.config = endpointSource;
		this.httpClient = httpClient;
		this.results = results;
	}

	public final DnsCheckResults.Verdict checkVerdict(DnsCheckRequest request) {
		DnsCheckResults.Verdict verdict = DnsCheckResults.Verdict.UNKNOWN;
		if (request != null) {
			synchronized (this) {
				// A paused request returns UNKNOWN with status 103 before any network call is
				// made.
				if (request.state == Mode.TaskState.PAUSED) {
					request.status = 103; // aborted
					return DnsCheckResults.Verdict.UNKNOWN;
				}
			}
			if (verdict == DnsCheckResults.Verdict.UNKNOWN)
				verdict = runDnsCheck(request);
		}
		return verdict;
	}

	private DnsCheckResults.Verdict runDnsCheck(DnsCheckRequest request) {
		DnsCheckResults.Verdict verdict = DnsCheckResults.Verdict.UNKNOWN;
		boolean retry = true;
		RetryBackoff backoff = new RetryBackoff();
		serverErrorCount = 0;
		while (retry) {
			// The status is reset to 0 at the start of each attempt. A non-zero status at the end
			// of the attempt is what triggers a retry.
			request.status = 0;
			synchronized (this) {
				if (request.state == Mode.TaskState.PAUSED) {
					request.status = 103;
					return verdict;
				}
			}
			try {
				// prepare urlPing request
				String pingUrl = config.getServiceUrl("dnscheck", "urlping");
				StringBuilder fullUrl = new StringBuilder(pingUrl);
				DoormanTokenClient.appendQuery(fullUrl, config.getParams("dnscheck", "urlping"), true);
				pingUrl = fullUrl.toString();
				// The pause state is checked again before each network request, so a pause takes
				// effect between steps.
				synchronized (this) {
					if (request.state == Mode.TaskState.PAUSED) {
						request.status = 103;
						return verdict;
					}
				}
				String verdictUrl = null;
				// ping URL
				response = RequestFactory.createRequest(new URL(pingUrl),
						10000, "text/plain; charset=utf-8",
						config.getHeaders("dnscheck", "urlping"),
						AddBookmarkPage.Credentials.forContext(AppContextProvider
								.getContext()));
				// Only a zero result from send counts as success. Any other result maps
				// responseCode to a status through mapErrorCode.
				int code = response.send("", 0);
				int status = response.responseCode;
				if (code == 0) {
					// get verdict url
					JSONObject jo = new JSONObject(response.responseBody.toString());
					if (jo.has("ping_url")) {
						String url = jo.getString("ping_url");
						StringBuffer sb = new StringBuffer(url);
						Map<String, String> params = config.getParams("dnscheck", "urlping");
						// With ping_url P and apikey K, the verdict URL becomes P?apikey=K.
						// Without an apikey, P is used as is.
						if (params.containsKey("apikey"))
							sb.append("?")
							.append("apikey")
							.append("=")
							.append(params
									.get("apikey"));

						verdictUrl = sb.toString();
					} else
						request.status = 100; // server error
				} else {
					request.status = mapErrorCode(status);
				}

				// The second step runs only when the first step produced a non-empty URL.
				if (!TextUtils.isEmpty(verdictUrl)) {
					// check verdict
					synchronized (this) {
						if (request.state == Mode.TaskState.PAUSED) {
							request.status = 103;
							return verdict;
						}
					}
					DnsCheckResults.Verdict fetched = DnsCheckResults.Verdict.UNKNOWN;
					// Unlike the ping request, the verdict request sends no configured headers.
					response = RequestFactory.createRequest(new URL(verdictUrl),
							10000,
							"text/plain; charset=utf-8", new HashMap<String, String>(),
							AddBookmarkPage.Credentials.forContext(AppContextProvider
									.getContext()));
					code = response.send("", 0);
					status = response.responseCode;
					if (code == 0) {
						JSONObject jo = new JSONObject(response.responseBody.toString());
						if (jo.has("verdict")) {
							String value = jo.getString("verdict");
							// Matching ignores case. Any other string gives status 100 and
							// UNKNOWN.
							if (value.equalsIgnoreCase("good"))
								fetched = DnsCheckResults.Verdict.GOOD;
							else if (value
									.equalsIgnoreCase("uncertain"))
								fetched = DnsCheckResults.Verdict.UNCERTAIN;
							else if (value
									.equalsIgnoreCase("hijacked"))
								fetched = DnsCheckResults.Verdict.HIJACKED;
							else {
								request.status = 100;
								fetched = DnsCheckResults.Verdict.UNKNOWN;
							}
						} else {
							jo.has("error_code");
							request.status = 100;
						}
					} else {
						request.status = mapErrorCode(status);
					}
					// A verdict other than UNKNOWN comes only with status 0, which ends the loop.
					verdict = fetched;
				}
			} catch (UnauthorizedException e) {
				request.status = 102; // unauthorized
			} catch (NetworkException e) {
				request.status = 104; // no network
			} catch (IOException e) {
				request.status = 104;
			} catch (JSONException je) {
				request.status = 100;
			}

			// A retry happens only while the backoff has retries left and waitForRetry returns
			// true. Before retrying after status 102, the tokens and the server error count are
			// reset.
			retry = false;
			if (request.status != 0) {
				// check if can retry
				if (backoff.remainingRetries > 0)
					retry = backoff.waitForRetry();

				// if retrying after an authorization error, reset the
				// endpoint configuration first
				if ((request.status == 102)
						&& retry) {
					config.resetTokens();
					serverErrorCount = 0;
				}
			}
		}

		return verdict;
	}

	/**
	 * Maps failures to statuses: 401 becomes 102, -1 becomes 104, and all other codes become 100.
	 * The exception is 5xx: the first one in a check gives 100 and later ones give 102. For
	 * example, two 500 responses give 100 and then 102, so the next retry resets the tokens.
	 */
	private int mapErrorCode(int status) {
		switch (status) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			status = 102;
			break;
		case -1:
			status = 104;
			break;
		default:
			if ((status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
					&& (status < 600)) {
				if (serverErrorCount > 0)
					status = 102;
				else
					status = 100;
				serverErrorCount++;
			} else
				status = 100;
		}

		return status;
	}
}
