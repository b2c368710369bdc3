/*
 * Reads an asset file as UTF-8 text and returns its contents as one string. Lines are joined
 * without their line breaks. This suits JSON, where a raw line break can only appear as whitespace
 * between tokens.
 */
package com.tellelix.baselib.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 说明：读取assets中配置文件
 */
public class JsonAssetsReaderUtils {

    /**
     * 加载Json数据（读取assets中的配置文件）
     */
    public static String getJsonStrFromAssets(Context context, String jsonFileName) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            inputStreamReader = new InputStreamReader(
                    context.getAssets().open(jsonFileName), "UTF-8");
            bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // On a read error the stack trace is printed and the lines read so far are still
            // returned, so callers get an empty or partial string instead of an exception.
            e.printStackTrace();
        } finally {
            try {
                // A missing file leaves both null; its text is then empty.
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (bufReader != null)
                    bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

}
