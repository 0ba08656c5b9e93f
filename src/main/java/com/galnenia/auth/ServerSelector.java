/*
 * Chooses one set of base URLs for the API, integration and app backend servers by probing alive
 * endpoints in turn. The arrays are parallel, so index i of the alive list picks index i of the
 * auth, integration and backend lists. selectServer tries only https entries. It writes each
 * candidate's URLs into the package-visible fields before probing it and stops at the first host
 * that answers 200. useTestServers must be set before selectServer is called for the test arrays
 * to be used.
 */
package com.galnenia.auth;

import com.galnenia.auth.util.HttpUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

//HTTPSのみ（平文HTTPのURLは選ばない）//
class ServerSelector {

	/**
	 * These fields stay null until selectServer runs. After it, they hold the last https candidate
	 * tried, even when none answered.
	 */
	String selectedApiUrl;
	String selectedIntegrationUrl;
	String selectedGaeUrl;

	/**
	 * All eight arrays must keep the same length and order. Entries 3 to 5 use plain http, which
	 * selectServer skips.
	 */
	private final String[] aliveUrls = {
			"https://common.gamesvc.example/alive.json",
			"https://common-alt.gamesvc.example/alive.json",
			"https://common-06.gamesvc.example/alive.json",
			"http://common.gamesvc.example/alive.json",
			"http://common-alt.gamesvc.example/alive.json",
			"http://common-06.gamesvc.example/alive.json"};

	private final String[] aliveTestUrls = {
			"https://common-test.gamesvc.example/alive.json",
			"https://common-alt-test.gamesvc.example/alive.json",
			"https://common-06-test.gamesvc.example/alive.json",
			"http://common-test.gamesvc.example/alive.json",
			"http://common-alt-test.gamesvc.example/alive.json",
			"http://common-06-test.gamesvc.example/alive.json"};

	private final String[] authUrls = {
			"https://auth.gamesvc.example",
			"https://auth-alt.gamesvc.example",
			"https://auth-06.gamesvc.example",
			"http://auth.gamesvc.example",
			"http://auth-alt.gamesvc.example",
			"http://auth-06.gamesvc.example"};

	private final String[] authTestUrls = {
			"https://api-test.gamesvc.example",
			"https://auth-alt-test.gamesvc.example",
			"https://auth-06-test.gamesvc.example",
			"http://api-test.gamesvc.example",
			"http://auth-alt-test.gamesvc.example",
			"http://auth-06-test.gamesvc.example"};

	private final String[] integrationUrls = {
			"https://integration.gamesvc.example",
			"https://integration-alt.gamesvc.example",
			"https://integration-06.gamesvc.example",
			"http://integration.gamesvc.example",
			"http://integration-alt.gamesvc.example",
			"http://integration-06.gamesvc.example"};

	private final String[] integrationTestUrls = {
			"https://integration-test.gamesvc.example",
			"https://integration-alt-test.gamesvc.example",
			"https://integration-06-test.gamesvc.example",
			"http://integration-test.gamesvc.example",
			"http://integration-alt-test.gamesvc.example",
			"http://integration-06-test.gamesvc.example"};

	private final String[] gaeUrls = {
			"https://real.appbackend.example",
			"https://alt.appbackend.example",
			"https://alt-06.appbackend.example",
			"http://real.appbackend.example",
			"http://alt.appbackend.example",
			"http://alt-06.appbackend.example"
	};

	/**
	 * The test backend repeats one host at every index, so the backend choice does not depend on
	 * which probe succeeds.
	 */
	private final String[] gaeTestUrls = {
			"https://test.appbackend.example",
			"https://test.appbackend.example",
			"https://test.appbackend.example",
			"http://test.appbackend.example",
			"http://test.appbackend.example",
			"http://test.appbackend.example"
	};

	//テストサーバーを使用するか//
	boolean useTestServers = false;

	//HTTPステータス200が返るかで生存確認//
	private boolean isReachable(String url) {

		HttpUtil.debugLog("tryGetHTTPStatus200=" + url);
		HttpURLConnection conn = null;
		StringBuilder responseString = new StringBuilder();


		try
		{
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			// Connect and read each allow 3000 ms, so one silent host can cost about 6 seconds
			// before the next candidate is tried.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestProperty("User-Agent", HttpUtil.getUserAgent());

			//書き込み後読み込み確認//
			HttpUtil.debugLog("UserAgent Write:" + conn.getRequestProperties().get("User-Agent").toString());

			conn.connect();
			int status = conn.getResponseCode();
			// Only status 200 counts as alive; any other final code returns false.
			if (status == HttpURLConnection.HTTP_OK)
			{
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader br = new BufferedReader(in);
				String line;
				// The body is read only so it can be logged. Its content is not checked, so any
				// 200 reply passes.
				while ((line = br.readLine()) != null)
				{
					responseString.append(line);
				}
			} else
			{
				HttpUtil.debugLog("tryGetHTTPStatus200 Error:" + url + "," + conn.getResponseCode());
				return false;
			}
		} catch (Exception ex)
		{
			// Any exception, such as a malformed URL, a timeout or an I/O error, counts as
			// unreachable. The stack trace is printed only when debug output is on.
			if (GalneniaAccount.getInstance().debugOutput)
			{
				ex.printStackTrace();
			}
			return false;
		} finally
		{
			// The finally block runs on every path, including the early false returns, so the
			// connection is always released.
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		HttpUtil.debugLog("tryGetHTTPStatus200 Success=" + responseString);

		return true;
	}


	//ヘルスチェックして有効なサーバーを選択//
	void selectServer() {

		String[] lAliveUrlArray;
		String[] lAuthArray;
		String[] lIntegrationArray;
		String[] lGaeArray;

		//テストサーバーを使用する//
		if(useTestServers)
		{
			lAliveUrlArray = aliveTestUrls;
			lAuthArray = authTestUrls;
			lIntegrationArray = integrationTestUrls;
			lGaeArray = gaeTestUrls;
		}else
		{
			lAliveUrlArray = aliveUrls;
			lAuthArray = authUrls;
			lIntegrationArray = integrationUrls;
			lGaeArray = gaeUrls;
		}

		String lLogPrefix = "SelectedServer[AllDead]:";
		// Example: if the first https probe fails and the second succeeds, i = 1 selects the alt
		// hosts. If all three https probes fail, the fields keep the index 2 values and the log
		// prefix stays AllDead.
		for (int i = 0; i < lAliveUrlArray.length; i++) {
			String url = lAliveUrlArray[i];
			if (!url.startsWith("https://"))
			{
				continue;
			}
			// The URLs are assigned before the probe, so a total failure still leaves the last
			// https candidate selected instead of null.
			selectedApiUrl = lAuthArray[i];
			selectedIntegrationUrl = lIntegrationArray[i];
			selectedGaeUrl = lGaeArray[i];

			if (isReachable(url))
			{
				lLogPrefix = "SelectedServer:";
				break;
			}
		}

		//結果を表示//
		HttpUtil.debugLog(lLogPrefix +
				selectedApiUrl + "," +
				selectedIntegrationUrl);
	}
}
