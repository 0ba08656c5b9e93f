/*
 * Holds the outcome of an integration login: a result type plus an optional master token, platform
 * name and platform token. Nothing changes after construction, and the one-argument constructor
 * leaves the three strings null.
 */
package com.galnenia.auth;

//レスポンス//
public class IntegrationAuthResult
{
	private IntegrationAuthResultType resultType;
	private String platform;
	private String masterToken;
	private String platformToken;

	public IntegrationAuthResult(IntegrationAuthResultType aResultType)
	{
		resultType = aResultType;
	}

	/**
	 * The argument order is master token, platform, platform token; requestAuth passes a null
	 * platform token on the master path.
	 */
	public IntegrationAuthResult(IntegrationAuthResultType aResultType, String aMasterToken, String aPlatform, String aPlatformToken)
	{
		resultType = aResultType;
		platform = aPlatform;
		masterToken = aMasterToken;
		platformToken = aPlatformToken;
	}

	public String getMasterToken()
	{
		return masterToken;
	}

	public String getPlatform()
	{
		return platform;	

	}

	public String getPlatformToken()
	{
		return platformToken;
	}

	public IntegrationAuthResultType getResultType()
	{
		return resultType;
	}
}
