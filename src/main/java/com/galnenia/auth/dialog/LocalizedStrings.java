/*
 * Loads key=value lines from the asset asoauth_string_<languageCode>.txt into a map and answers
 * lookups by MessageKey name or plain string. Russian and French also shrink the shared text
 * sizes.
 */
package com.galnenia.auth.dialog;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class LocalizedStrings {
	private HashMap<String, String> strings = new HashMap<String, String>();
	
	public LocalizedStrings(Activity activity, String assetsPath, String languageCode) {
        // Dimens fields are static, so this lowers button text from 10 to 8 and secondary text
        // from 8 to 6 for the whole process, not just this instance.
        if(languageCode.equals("ru") || languageCode.equals("fr")){
        	Dimens.buttonTextSize = 8;
        	Dimens.secondaryTextSize = 6;
        }
        
        try {
            AssetManager am = activity.getAssets();
            //アセットからファイルを読み込む
            InputStream is = null;
            try {
            	is = am.open(assetsPath + "asoauth_string_" + languageCode +  ".txt");
                // The file is decoded with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                //1行毎にテキストファイルの文末まで読み込む
                String str;
                while((str = br.readLine()) != null){
                    String[] tmp = str.split("=");
                    // Only lines with exactly one '=' keep a value: "A=B" maps A to B, while
                    // "A=B=C" or "A=" (split drops the trailing empty part) map A to "". A later
                    // duplicate key overwrites an earlier one.
                    if(tmp.length == 2){
                    	strings.put(tmp[0], tmp[1]);
                    }else{
                    	strings.put(tmp[0], "");
                    }
                }
            } catch (IOException e) {
                //エラー発生時の処理
                e.printStackTrace();
            } finally {
                if (is != null) is.close();
            }
        } catch (IOException e) {
            //エラー発生時の処理
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns null for a key the file did not contain.
	 */
	public String getString(MessageKey key){
		return strings.get(key.name());
	}
	
	public String getString(String key){
		return strings.get(key);
	}
}
