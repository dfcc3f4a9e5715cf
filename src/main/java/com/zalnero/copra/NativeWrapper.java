/*
 * Bridges native game code and the Android activity. Native code calls cppCallJava with a method
 * name and a string parameter, and dispatchCppCall answers built-in names itself. Other names go
 * to each registered Feature in list order. Results return as strings: "1" or "0" for booleans and
 * "" for nothing. Java reaches native code through javaCallCpp, which dialog buttons use to report
 * the user's choice under a callback name the caller supplies. All state is static: the current
 * activity, set by onCreate and used by nearly every helper, and the feature list, which the
 * lifecycle methods forward to while logging and skipping each feature's exceptions.
 */
package com.zalnero.copra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loe.empire_gp.R;
import com.zalnero.copra.features.*;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeWrapper {
    /**
     * The activity currently attached. It is null until the first onCreate, and hasInitialized
     * reads its nullness as the once-per-process flag.
     */
    private static CopraActivity activity;
    /**
     * Only logDebug reads this flag; while it is false, logDebug prints nothing.
     */
    private static boolean debugEnabled;
    /**
     * Registered features in dispatch order, filled once by initFeatures and never cleared.
     * Lifecycle calls made before the first onCreate therefore loop over an empty list and do
     * nothing.
     */
    private static ArrayList<Feature> features = new ArrayList<Feature>();

    /**
     * Each new activity (a recreated one too) replaces the last, here and in every feature;
     * initFeatures, and so each feature's init, runs once per process. A null activity throws.
     */
    private static void attachActivity(CopraActivity activity) {
        if (activity == null)
            throw new NullPointerException();
        
        // Read before the field is assigned below, because afterwards it would always be true.
        boolean initialized = hasInitialized();
        
        NativeWrapper.activity = activity;
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        NativeWrapper.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The first attach builds the features. Later attaches only repoint each existing feature
        // to the new activity, so feature state survives activity recreation.
        if (!initialized)
            initFeatures();
        else
            for (Feature f : NativeWrapper.features)
                f.activity = activity;
        
    }
    
    /**
     * True once any activity has been attached. The field is never reset to null in this class, so
     * it stays true for the rest of the process.
     */
    public static boolean hasInitialized() {
    	return NativeWrapper.activity != null;
    }

    /**
     * Registration order matters: dispatchCppCall, onActivityResult and the lifecycle fan-out all
     * visit features in this order, and the first feature to claim a call or result wins.
     */
    private static void initFeatures() {
        NativeWrapper.features.add(new GooglePlay());
        NativeWrapper.features.add(new GooglePlayService());
        NativeWrapper.features.add(new AppsFlyer());
        NativeWrapper.features.add(new Facebook());
        NativeWrapper.features.add(new Paypal());
        NativeWrapper.features.add(new Xinge());
        NativeWrapper.features.add(new Mipush());
        NativeWrapper.features.add(new Qiqile());
        NativeWrapper.features.add(new Paojiao());
        
        // Each feature receives the activity only after all nine are in the list.
        for (Feature f : NativeWrapper.features) {
            f.attachActivity(NativeWrapper.activity);
        }
        
    }
    
    /**
     * Serialises the JSON and forwards it to the native overload. A null object is sent as the
     * empty string.
     */
    public static void javaCallCpp(String method, JSONObject param) {
    	javaCallCpp(method, Util.toJsonString(param));
	}

    /**
     * Stops at the first feature that reports the result handled and returns true; false means no
     * feature claimed the request code. Unlike the lifecycle forwards, exceptions here are not
     * caught.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Feature f : NativeWrapper.features) {
            if (f.onActivityResult(requestCode, resultCode, data))
                return true;
        }
        return false;
    }
    
    /**
     * Every feature gets the intent even if an earlier one throws; the failure is only logged.
     */
    public static void onNewIntent(Intent intent) {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onNewIntent(intent);
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onNewIntent()", ex);
            }
        }
    }

    /**
     * The activity must be attached first so that the features exist and point at it before their
     * onCreate runs.
     */
    public static void onCreate(CopraActivity activity) {
        attachActivity(activity);
        
        for (Feature f : NativeWrapper.features) {
            try {
                f.onCreate();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onCreate()", ex);
            }
        }
    }
    
    /**
     * Like every lifecycle forward here, a throwing feature is logged under its class name and the
     * loop continues with the next feature.
     */
    public static void onStart() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onStart();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onStart()", ex);
            }
        }
    }
    
    public static void onResume() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onResume();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onResume()", ex);
            }
        }
    }

    public static void onPause() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onPause();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onPause()", ex);
            }
        }
    }
    
    public static void onStop() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onStop();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onStop()", ex);
            }
        }
    }
    
    /**
     * Features stay registered and the activity field keeps its value after this, so the next
     * onCreate reuses both.
     */
    public static void onDestroy() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onDestroy();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onDestroy()", ex);
            }
        }
    }
    
    public static void onRestart() {
        for (Feature f : NativeWrapper.features) {
            try {
                f.onRestart();
            }
            catch (Exception ex) {
                Log.e("cocos2d-x copra", f.getClass().getName() + ".onRestart()", ex);
            }
        }
    }
    
    public static void logDebug(String msg) {
        if (debugEnabled)
            Log.d("cocos2d-x copra", msg);
    }
    
    /**
     * Entry point for native code, and it never returns null. An exception from dispatch is logged
     * and, like an unknown method, yields "". Native callers therefore cannot tell an unknown or
     * failed call from a genuine empty result.
     */
    public static String cppCallJava(String method, String param) {
        logDebug("cppCallJava: " + method + "(" + param + ")");
        String result = null;
        
        try {
        	result = dispatchCppCall(method, param);
        }
        catch (Exception ex) {
            Log.e("cocos2d-x copra", "cppCallJava: " + method, ex);
        }
        
        if (result == null)
        	result = "";
        
        logDebug("return: " + result);
        return result;
    }
    
    /**
     * Implemented in the native library. method names the native handler and param is its string
     * argument, either JSON or plain text depending on the caller.
     */
    public static native void javaCallCpp(String method, String param);
    
    /**
     * Built-in method names are matched first and are case-sensitive, so a feature's
     * dispatch never sees a name listed here. After that, the first feature to return
     * non-null wins. A null method throws here, and cppCallJava turns that into "".
     */
    private static String dispatchCppCall(String method, String param) throws Exception {

    	Log.i("cocos2d-x copra", "doCppCallJava() method=" + method + ", param=" + param);
    	// IsFeatureSupported and IsFeatureEnabled compare param exactly to each feature's getName,
    	// and the first match decides. No match gives "0", the same as an unavailable or disabled
    	// feature.
    	if (method.equals("IsFeatureSupported")) {
    		for (Feature f : NativeWrapper.features) {
    			if (f.getName().equals(param)) {
    		        return f.isAvailable() ? "1" : "0";
    			}
        	}
    		Log.i("cocos2d-x copra", "unknown feature: " + param);
    		return "0";
        } 

    	else if (method.equals("IsFeatureEnabled")) {
    		Log.i("cocos2d-x copra", "features.length=" + NativeWrapper.features.size());
    		for (Feature f : NativeWrapper.features) {
    			Log.i("cocos2d-x copra", "feature.getName()=" + f.getName() + ", " + f.isEnabled());
    			if (f.getName().equals(param)) {
    		        return f.isEnabled() ? "1" : "0";
    			}
        	}
    		Log.i("cocos2d-x copra", "unknown feature: " + param);
    		return "0";
        }
        else if ("GetSystemInfo".equals(method)) {
            	return getSystemInfo(param);
        }

        else if ("GetPackageInfo".equals(method)) {
        	return getPackageInfo(param);
        }

        else if ("GetMetaData".equals(method)) {
        	return getMetaData(param);
        }
        
        else if ("GetChannel".equals(method)) {
        	// Channel, region and package come from string resources bundled in the app, not from
        	// the running system.
        	return NativeWrapper.activity.getString(R.string.channel);
        }

        else if ("GetRegion".equals(method)) {
        	return NativeWrapper.activity.getString(R.string.region);
        }

        else if ("GetPackage".equals(method)) {
        	return NativeWrapper.activity.getString(R.string.fd_package);
        }
        
        else if ("GetPackageName".equals(method)) {
        	return NativeWrapper.activity.getPackageName();
        }

        else if ("GetExternalStorageDirectory".equals(method)) {
        	try {
    			// Any failure reading the external storage path gives "" rather than an exception.
    			return Environment.getExternalStorageDirectory().getPath();
    		} catch (Exception e) {
    			return "";
    		}
        }
        else if ("GetAndroidID".equals(method)) {
        	return getAndroidID();
        }
        else if ("GetCountry".equals(method)) {
            // Country code of the resources' configuration locale; it is empty when that locale
            // has no country.
            return NativeWrapper.activity.getResources().getConfiguration().locale.getCountry();
        }

        else if ("IsConnected".equals(method)) {
            return isNetworkConnected() ? "1" : "0";
        }
        else if ("GetAndroidInternalFilesDir".equals(method)) {
            return activity.getFilesDir().getAbsolutePath();
        }
        else if ("GetCurrentLanguage".equals(method)) {
            // Default JVM locale in toString form, for example "en_US", or just "en" when no
            // country is set.
            return getCurrentLanguage();
        }
        
        else if ("SetClipboardText".equals(method)) {
            return setClipboardText(param) ? "1" : "0";
        }
        
        else if ("GetClipboardText".equals(method)) {
            return getClipboardText();
        }
        
        else if ("isFullScreen".equals(method)) {
            return NativeWrapper.activity.isFullScreen() ? "1" : "0";
        }

        else if ("setFullScreen".equals(method)) {
            // Only the exact string "1" turns the mode on; anything else, including "true", turns
            // it off.
            NativeWrapper.activity.setFullScreen("1".equals(param));
            return "";
        }

        else if ("isKeepScreenOn".equals(method)) {
            return NativeWrapper.activity.isKeepScreenOn() ? "1" : "0";
        }

        else if ("setKeepScreenOn".equals(method)) {
            // Same rule as setFullScreen: only "1" enables it.
            NativeWrapper.activity.setKeepScreenOn("1".equals(param));
            return "";
        }
        
        else if ("GetInstallReferrer".equals(method)) {
        	// If nothing is stored under the key, the result is "".
        	SharedPreferences prefs = NativeWrapper.activity.getSharedPreferences("copra", Context.MODE_PRIVATE);
        	return prefs.getString("copra_install_referrer", "");
        }
        
        else if ("GetAppSignatures".equals(method)) {
        	JSONArray array = new JSONArray();
        	// Produces a JSON array with one hex string per signing certificate, such as
        	// ["30a1..."], in package-manager order.
        	for (String s : NativeWrapper.getAppSignatures()) {
        		array.put(s);
        	}
        	
        	return array.toString();
        }
        
        else if ("CheckDebuggable".equals(method)) {
            return isDebuggable() ? "1" : "0";
        }

        else if ("OpenBrowser".equals(method)) {
            return OpenBrowser(param) ? "1" : "0";
        }
        
        else if ("CreateUUID".equals(method)) {
            // Random version-4 UUID in the standard 36-character dashed form.
            return java.util.UUID.randomUUID().toString();
        }
        
        else if ("SendMail".equals(method)) {
            // Reports "" once the chooser is started. A missing JSON field throws before anything
            // is shown, and cppCallJava also turns that into "".
            sendMail(param);
            return "";
        }
        
        else if ("Alert".equals(method)) {
            // The dialog methods only post work to the UI thread and return at once. The user's
            // answer arrives later through javaCallCpp under the supplied callback name.
            showAlert(param);
            return "";
        }
        
        else if ("Input".equals(method)) {
            showInput(param);
            return "";
        }
        
        else if ("Prompt".equals(method)) {
            showPrompt(param);
            return "";
        }
        
        else if ("GetKeyCode".equals(method)) {
            // Returned as decimal text, so an unknown name gives "-1".
            return "" + keyCodeForName(param);
        }
        
        // Reached only when no built-in name matched. If every feature returns null, the method
        // counts as unknown.
        for (Feature f : NativeWrapper.features) {
            String result = f.dispatch(method, param);
            if (result != null)
                return result;
        }
        
        Log.e("cocos2d-x copra", "unknown cppCallJava method: " + method);
        // null signals an unknown method, and cppCallJava maps it to "".
        return null;
    }
    
    /**
     * Only "back" is mapped; any other name gives -1, and a null name throws.
     */
    static int keyCodeForName(String name) {
        
        if (name.equals("back"))
            return KeyEvent.KEYCODE_BACK;
        
        return -1;
    }

    /**
     * Reads a meta-data entry from this app's manifest and returns its value as text; an integer
     * value of 42, for example, becomes "42". A missing key or a failed package lookup gives "".
     */
    static String getMetaData(String metaDataName) {
		try {
			ApplicationInfo appinfo = NativeWrapper.activity.getPackageManager().getApplicationInfo(NativeWrapper.activity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appinfo != null) {
				Object value = appinfo.metaData.get(metaDataName);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return "";
	}
    
    /**
     * All four JSON fields are required, and a missing one throws JSONException before any intent
     * is built. alert_title becomes the chooser's title.
     */
    static boolean sendMail(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        
        String address = obj.getString("address"); // to addr
        String subject = obj.getString("subject");
        String body = obj.getString("message");
        String title = obj.getString("alert_title");
        
        String[] tos = { address };
        Intent mail_intent = new Intent(android.content.Intent.ACTION_SEND);
        mail_intent.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipients, hence the one-element array.
        mail_intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        mail_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        mail_intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Wrapping the intent in a chooser lets the user pick which app sends the message.
        NativeWrapper.activity.startActivity(Intent.createChooser(mail_intent, title));
        
        return true;
    }

    /**
     * Parsing happens inside the UI-thread runnable. Malformed JSON or a missing title or message
     * is therefore logged there and no dialog appears; the native caller has already returned "".
     */
    static void showAlert(String param) throws JSONException {
        NativeWrapper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(param);
                    
                    String title = obj.getString("title");
                    String message = obj.getString("message");
                    String button = obj.optString("button", "OK");

                    // Without a callback key this is "", and tapping the button then reaches no
                    // native code.
                    String callback = obj.optString("callback");

                    AlertDialog.Builder ab = new AlertDialog.Builder(NativeWrapper.activity);
                    ab.setTitle(title);
                    ab.setMessage(message);
                    ab.setPositiveButton(button, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback.length() > 0) {
                                javaCallCpp(callback, "");
                            }
                        }
                    });
                    
                    ab.show();
                }
                catch (Exception ex) {
                    Log.e("cocos2d-x copra", "rating", ex);
                }
            }
        });
        
    }

    /**
     * Shows two or three buttons, each reporting its own label to the same callback. Native code
     * tells the choices apart by label text, for example "YES" or "NO" with the defaults.
     */
    static void showPrompt(String param) throws JSONException {
        NativeWrapper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(param);
                    
                    String title = obj.getString("title");
                    String message = obj.getString("message");
                    
                    final String positiveButton = obj.optString("positiveButton", "YES");
                    final String negativeButton = obj.optString("negativeButton", "NO");
                    final String neutralButton = obj.optString("neutralButton");
                    
                    // Unlike showAlert, callback is required here; if it is missing, the dialog is
                    // never built.
                    final String callback = obj.getString("callback");

                    AlertDialog.Builder ab = new AlertDialog.Builder(NativeWrapper.activity);
                    ab.setTitle(title);
                    ab.setMessage(message);
                    ab.setPositiveButton(positiveButton, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback.length() > 0) {
                                javaCallCpp(callback, positiveButton);
                            }
                        }
                    });
                    
                    ab.setNegativeButton(negativeButton, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback.length() > 0) {
                                javaCallCpp(callback, negativeButton);
                            }
                        }
                    });
                    
                    // The neutral button is added only when a non-empty label is given.
                    if (neutralButton.length() > 0) {
                        ab.setNeutralButton(neutralButton, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback.length() > 0) {
                                    javaCallCpp(callback, neutralButton);
                                }
                            }
                        });
                    }
                    
                    // Not cancelable, so the back key or a tap outside cannot close it; only a
                    // button press does.
                    ab.setCancelable(false);
                    
                    ab.show();
                }
                catch (Exception ex) {
                    Log.e("cocos2d-x copra", "rating", ex);
                }
            }
        });
        
    }

    /**
     * Text-entry dialog prefilled with message. OK or the keyboard's action key sends the typed
     * text to the callback, and Cancel sends back the original message unchanged.
     */
    static void showInput(String param) throws JSONException {
        NativeWrapper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(param);
                    
                    String title = obj.getString("title");
                    String message = obj.getString("message");
                    
                    final String okButton = obj.optString("ok", "OK");
                    final String cancelButton = obj.optString("cancel", "Cancel");
                    
                    final String callback = obj.getString("callback");

                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NativeWrapper.activity);
                    alertBuilder.setTitle(title);
                    
                    final EditText inputField = new EditText(NativeWrapper.activity);
                    
                    // style picks the keyboard type, and an unrecognised style keeps TYPE_NULL. A
                    // maxLength of zero or less means no length limit.
                    String inputStyle = obj.optString("style", "single");
                    int maxLen = obj.optInt("maxLength", 0);
                    
                    int inputType = InputType.TYPE_NULL;
                    
                    if ("single".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_TEXT;
                    }
                    else if ("multi".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    }
                    else if ("password".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                    else if ("email".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    }
                    else if ("int".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                    }
                    else if ("uint".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_NUMBER;
                    }
                    else if ("float".equals(inputStyle)) {
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    }
                    
                    inputField.setInputType(inputType);
                    
                    inputField.setMaxLines(10);
                    int ime = inputField.getImeOptions();
                    // Disables the fullscreen extract editor, so the dialog stays visible while
                    // typing in landscape.
                    ime |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
                    if (!"multi".equals(inputStyle)) {
                        // Single-line styles get a Done action, which the editor listener below
                        // treats as submit.
                        ime |= EditorInfo.IME_ACTION_DONE;
                    }
                    inputField.setImeOptions(ime);
                    
                    inputField.setText(message);
                    
                    alertBuilder.setView(inputField);
                    
                    // For example, maxLength 8 stops input after 8 characters, including pasted
                    // text.
                    if (maxLen > 0) {
                        inputField.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(maxLen) });
                    }
                    
                    alertBuilder.setPositiveButton(okButton, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback.length() > 0) {
                                javaCallCpp(callback, inputField.getText().toString());
                            }
                        }
                    });
                    
                    alertBuilder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback.length() > 0) {
                                // Cancel reports the prefilled message, not whatever was typed.
                                javaCallCpp(callback, message);
                                dialog.cancel();
                            }
                        }
                    });
                    
                    // show() builds and displays the dialog. The returned instance is kept so the
                    // editor listener can dismiss it.
                    final AlertDialog dialog = alertBuilder.show();
                    
                    if (!"multi".equals(inputStyle)) {
                        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                                // Any real IME action, or a key-down Enter reported as IME_NULL,
                                // submits. The key-up half of that Enter returns false and is
                                // ignored.
                                if (actionId != EditorInfo.IME_NULL || (evt != null && evt.getAction() == KeyEvent.ACTION_DOWN)) {
                                    dialog.dismiss();
                                    hideSoftInput(inputField);
                                    
                                    javaCallCpp(callback, inputField.getText().toString());
                                    return true;
                                }
                                
                                return false;
                            }
                        });
                    }
                    
                    // Focus the field and show the keyboard shortly after the dialog appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputField.requestFocus();
                            // Places the caret at the end of the prefilled text.
                            int pos = inputField.length();
                            inputField.setSelection(pos);
                            
                            showSoftInput(inputField);
                        }
                    }, 100);
                }
                catch (Exception ex) {
                    Log.e("cocos2d-x copra", "rating", ex);
                }
            }
        });
        
    }
    
    /**
     * Flag 0 requests the keyboard without forcing it; the view should already hold focus.
     */
    private static void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) NativeWrapper.activity.getSystemService(CopraActivity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }
    
    private static void hideSoftInput(View view) {
        ((InputMethodManager) NativeWrapper.activity.getSystemService(CopraActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Uses the application context's ConnectivityManager. The result is true only when an active
     * network exists and reports connected, so having no network at all gives false.
     */
    static boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) NativeWrapper.activity.getApplicationContext().getSystemService(CopraActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            result = true;
        }
        return result;
    }
    
    /**
     * Maps a key naming a Build field to that field's value. Both SDK keys return the integer
     * SDK_INT as text, for example "23". An unknown key logs a warning and gives "".
     */
    public static String getSystemInfo(String code) {
        String result = "";
        try {
            if ("Build.DEVICE".equals(code)) {
                result = Build.DEVICE;
            }
            else if ("Build.ID".equals(code)) {
                result = Build.ID;
            }
            else if ("Build.DISPLAY".equals(code)) {
                result = Build.DISPLAY;
            }
            else if ("Build.PRODUCT".equals(code)) {
                result = Build.PRODUCT;
            }
            else if ("Build.BOARD".equals(code)) {
                result = Build.BOARD;
            }
            else if ("Build.BRAND".equals(code)) {
                result = Build.BRAND;
            }
            else if ("Build.MODEL".equals(code)) {
                result = Build.MODEL;
            }
            else if ("Build.VERSION.SDK".equals(code)) {
                result = "" + Build.VERSION.SDK_INT;
            }
            else if ("Build.VERSION.SDK_INT".equals(code)) {
                result = "" + Build.VERSION.SDK_INT;
            }
            else if ("Build.VERSION.RELEASE".equals(code)) {
                result = Build.VERSION.RELEASE;
            }
            else if ("Build.BOOTLOADER".equals(code)) {
                result = Build.BOOTLOADER;
            }
            else if ("Build.CPU_ABI".equals(code)) {
                result = Build.CPU_ABI;
            }
            else if ("Build.CPU_ABI2".equals(code)) {
                result = Build.CPU_ABI2;
            }
            else if ("Build.SERIAL".equals(code)) {
                result = "not implement yet";
            }
            else if ("Build.FINGERPRINT".equals(code)) {
                result = Build.FINGERPRINT;
            }
            else if ("Build.HARDWARE".equals(code)) {
                result = Build.HARDWARE;
            }
            else if ("Build.TAGS".equals(code)) {
                result = Build.TAGS;
            }
            else if ("Build.TYPE".equals(code)) {
                result = Build.TYPE;
            }
            else {
                Log.w("unsupported key:", code);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Only versionName and versionCode are recognised; other codes or a failed lookup give "".
     * versionCode is converted to text, so 105 becomes "105".
     */
    public static String getPackageInfo(String code) {
        String result = "";
        try {
            PackageInfo packageInfo = NativeWrapper.activity.getPackageManager().getPackageInfo(NativeWrapper.activity.getPackageName(), 0);
            if ("versionName".equals(code)) {
                result = packageInfo.versionName;
            }
            else if ("versionCode".equals(code)) {
                result = String.valueOf(packageInfo.versionCode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return result;
    }

    public static String getAndroidID() {
    	return Settings.System.getString(NativeWrapper.activity.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Hands any URI to ACTION_VIEW, so the app that opens it depends on the scheme. A failure,
     * such as no activity matching the intent, is logged and gives false.
     */
    public static boolean OpenBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            NativeWrapper.activity.startActivity(intent);
            return true;
        }
        catch (Exception ex) {
            Log.i("cocos2d-x copra", "open browser failed. " + ex.toString());
            return false;
        }
        
    }
    
    public static String getCurrentLanguage() {
    	return Locale.getDefault().toString();
    }

    /**
     * Text clipboard service, fetched once on the UI thread and then reused for the rest of the
     * process.
     */
    private static ClipboardManager clipboardManager;
    
    /**
     * Blocks the calling thread until the UI thread has stored the manager. It rechecks every 50
     * ms or after a notify, with the class monitor guarding the handoff. Once the manager is
     * cached, it returns at once.
     */
    public static void initClipboardManager() {
        if (clipboardManager != null)
            return;
        
        NativeWrapper.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    synchronized (NativeWrapper.class) {
                        clipboardManager = (ClipboardManager) NativeWrapper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        NativeWrapper.class.notify();
                    }
                }
                catch (Exception ex) {
                    Log.e("cocos2d-x copra", "initClipboard", ex);
                }
            }
        });
        
        synchronized (NativeWrapper.class) {
            // The loop condition, not the notify, ends the wait. A notify sent before this thread
            // starts waiting is therefore not lost, because the field is already set when checked
            // under the lock.
            while (clipboardManager == null) {
                try {
                    NativeWrapper.class.wait(50);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static boolean setClipboardText(String text) {
        
        initClipboardManager();
        if (clipboardManager == null)
            return false;
        
        clipboardManager.setText(text);
        return true;
    }
    
    public static String getClipboardText() {
        
        initClipboardManager();
        if (clipboardManager == null)
            return "";
        
        // An empty clipboard returns null from getText, which is reported as "".
        CharSequence comp = clipboardManager.getText();
        if (comp == null)
            return "";
        return comp.toString();
    }
    
    
    /**
     * Turns each signing certificate's raw bytes into one lowercase hex string through
     * Util.bytesToHex, in the order the package manager lists them. A failed lookup throws to the
     * caller.
     */
    public static List<String> getAppSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
    	List<String> sigs = new ArrayList<String>();

		PackageInfo packageInfo = NativeWrapper.activity.getPackageManager().getPackageInfo(NativeWrapper.activity.getPackageName(), PackageManager.GET_SIGNATURES);
		for (Signature sig : packageInfo.signatures) {
			sigs.add(Util.bytesToHex(sig.toByteArray()));
		}

    	return sigs;
    }
    
    public static boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the installed app's flags, which is set from the
        // manifest's debuggable attribute.
        return (NativeWrapper.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
