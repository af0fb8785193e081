/*
 * Uploads a file on a new thread through HttpHelper, sending the type and id as parameters, then
 * moves back to the main looper to call the callback. Success needs a JSON reply with code 0 and a
 * non-empty data string, which is passed on as the URL. Any other reply, or an error, calls fail.
 */
package com.sdk;

import android.os.Handler;
import android.os.Looper;

import com.sdk.net.HttpHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file to the app's server off the main thread and reports the stored file's URL on the main thread.
 */
public class FileUploader {

    /**
     * Server path that receives uploads.
     */
    public static final String UPLOAD_URL = "File/Upload";

    public interface UploadCallback {
        void suceess(String url);

        void fail();
    }

    /**
     * @param type what the file is for: 0 a post's photo, 1 a user's avatar, 2 a team's avatar
     * @param id   the account or team the file belongs to
     */
    public static void upload(final String filePath, final String path, final int type, final String id, final UploadCallback callback) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread calls
        // upload.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "" + type);
                // "" + id turns a null id into the text "null".
                params.put("id", "" + id);
                HttpHelper.upload(new File(filePath), params, path, new HttpHelper.Callback<JSONObject>() {
                    @Override
                    public void onError(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.fail();
                            }
                        });
                    }

                    @Override
                    public <T> void onSuccess(T result) {
                        // Cast to the JSONObject that the callback's type argument declares.
                        final JSONObject json = (JSONObject) result;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String url = json.optString("data");
                                // A missing code reads as -1 and fails. A reply such as
                                // {"code":0,"data":""} also fails, because the URL is empty.
                                if (json.optInt("code", -1) == 0 && url.length() > 0) {
                                    callback.suceess(url);
                                } else {
                                    callback.fail();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
