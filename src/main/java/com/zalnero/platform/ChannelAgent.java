/*
 * Connects the game to Facebook login, Google sign-in and Play Games achievements, and reports
 * outcomes as JSON events through FDPlatform. login chooses a path by account type. Facebook goes
 * through LoginManager and a Graph profile request. "google" goes through an interactive sign-in
 * intent under request code 1983. "google_game" goes through silent sign-in with one interactive
 * retry. Both Google paths end in onGoogleAccountReady, which reports through notifyLoginFinished.
 * The host activity must forward onActivityResult, since that call completes both the Google
 * intent and the Facebook callback.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks only to log them; sign-in itself runs through
 * GoogleSignInClient and the Games clients.
 */
public class ChannelAgent extends ChannelAgentInterface implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Created in initFacebook; onActivityResult forwards to it only when it is non-null, so
	 * Facebook results are lost if initialize has not run.
	 */
	private CallbackManager callbackManager;
	/**
	 * Defaults to SUCCESS, so isAvailable reports true until initialize runs.
	 */
	int playServicesStatus = ConnectionResult.SUCCESS;
	/**
	 * Set by each login and read by the asynchronous sign-in callbacks to label their reports;
	 * empty until the first login.
	 */
	String currentAccountType = "";
	GoogleApiAvailability apiAvailability;
	/**
	 * Replaced on each successful Google sign-in by onGoogleAccountReady.
	 */
	GamesClient gamesClient;
	/**
	 * Built only once, by initGoogleSignClient, so the options chosen for the first account type
	 * requested stay in effect.
	 */
	GoogleSignInClient signInClient = null;
	/**
	 * Display name of the Play Games player from the last successful Google sign-in.
	 */
	public String playerName;
	/**
	 * Interactive retries left after a failed Google sign-in. login resets it to 1 and retrySignIn
	 * decrements it, so each login allows at most one retry.
	 */
	private int signInRetryCount = 1;

	@Override
	public void initialize(Activity activity){
		// The status is read once here; later logins check the stored value instead of querying
		// again.
		apiAvailability = GoogleApiAvailability.getInstance();
		playServicesStatus =
				apiAvailability.isGooglePlayServicesAvailable(activity);

		initFacebook();
	}

	/**
	 * Returns the last Google account signed in on this activity, or null when there is none;
	 * callers check expiry themselves where it matters.
	 */
	public GoogleSignInAccount getSignedInAccount(String type, ResultCallback<GoogleSignInResult> callback){
		GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(FDPlatform.activity);
		if (acct != null) {
			return acct;
		}
		else{
			Log.d("cocos2d-x debug info", "abcdaaa");
		}
		return null;
	}


	@Override
	public boolean isAvailable(){
		if (playServicesStatus == ConnectionResult.SUCCESS){
			return true;
		}
		return false;
	}

	/**
	 * Flattens one achievement into the shape sent with cp.GPS_Achievement_LoadFinished; the state
	 * goes through mapStatusCode instead of being sent raw.
	 */
	static JSONObject achievementToJson(Achievement achievement) throws JSONException{
		JSONObject jAchievement = new JSONObject();
		jAchievement.put("id", achievement.getAchievementId());
		jAchievement.put("currentSteps", achievement.getCurrentSteps());
		jAchievement.put("totalSteps", achievement.getTotalSteps());
		jAchievement.put("description", achievement.getDescription());
		jAchievement.put("name", achievement.getName());
		jAchievement.put("lastUpdatedTimestamp", achievement.getLastUpdatedTimestamp());
		jAchievement.put("state", mapStatusCode(achievement.getState()));
		jAchievement.put("type", achievement.getType());
		jAchievement.put("xpValue", achievement.getXpValue());
		return jAchievement;
	}

	/**
	 * Builds a new client from the last signed-in account on every call, so the achievement
	 * methods depend on an earlier Google sign-in.
	 */
	AchievementsClient getAchievementsClient() {
		GoogleSignInAccount account = getSignedInAccount(null, null);
		return Games.getAchievementsClient(FDPlatform.activity, account);
	}

	@Override
	public void loadAchievements(boolean forceReload) {
		AchievementsClient achievementsClient = getAchievementsClient();
		Task<AnnotatedData<AchievementBuffer>> t = achievementsClient.load(forceReload);
		// The listener is scoped to the activity, so it is removed if the activity stops before
		// the load completes.
		t.addOnCompleteListener(FDPlatform.activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
			@Override
			public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
				try {
					JSONObject jObject = new JSONObject();
					JSONArray jArray = new JSONArray();
					Log.d("cocos2d-x hap", "asyncLoadAchievements.onComplete() " + task.isSuccessful());
					if (task.isSuccessful()) {
						jObject.put("result", 0);
						// The buffer is copied into JSON and released before the event is sent. A
						// null buffer gives result 0 with no achievements key.
						AchievementBuffer buf = task.getResult().get();
						if (buf != null) {
							for (Achievement achievement : buf) {
								jArray.put(achievementToJson(achievement));
							}
							buf.release();
							jObject.put("achievements", jArray);
						}
						FDPlatform.dispatchEvent("cp.GPS_Achievement_LoadFinished", jObject.toString());
					} else {
						// Result 1 marks a failed load. If building the JSON throws, only the
						// stack trace is printed and no event is sent.
						jObject.put("result", 1);
						FDPlatform.dispatchEvent("cp.GPS_Achievement_LoadFinished", jObject.toString());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void showAchievements() {
		// On success the achievements screen opens under request code 5001; a failure sends no
		// event.
		getAchievementsClient().getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener() {
					@Override
					public void onSuccess(Object o) {
						launchAchievements((Intent)o);
					}
					public void launchAchievements(Intent o){
						FDPlatform.activity.startActivityForResult(o, 5001);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
					}
				});
	}
	@Override
	public void incrementAchievement(String achievementId, int steps) {
		// This and the three writes below fire and forget: their returned tasks are not observed,
		// so failures never reach the game.
		AchievementsClient client = getAchievementsClient();
		client.increment(achievementId, steps);
	}
	@Override
	public void setAchievementSteps(String achievementId, int steps) {
		getAchievementsClient().setSteps(achievementId, steps);
	}
	@Override
	public void unlockAchievement(String achievementId) {
		getAchievementsClient().unlock(achievementId);
	}
	@Override
	public void revealAchievement(String achievementId) {
		getAchievementsClient().reveal(achievementId);
	}

	
	protected void initFacebook(){
	    // Must run before any Facebook login, since LoginManager delivers its result to this
	    // manager through onActivityResult.
	    callbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(callbackManager,
	    	    new FacebookCallback<LoginResult>() {
	    	        @Override
	    	        public void onSuccess(LoginResult loginResult) {
	    	            AccessToken token = loginResult.getAccessToken();
	    	            // The token is made current before the profile request, because
	    	            // loginFacebookWithToken reads the user id from the current token.
	    	            AccessToken.setCurrentAccessToken(token);
	    	            loginFacebookWithToken(token);
	    	        }

	    	        @Override
	    	        public void onCancel() {
                        // Status "2" means the user cancelled, the same code the Google cancel
                        // path uses.
                        notifyLoginFinished("facebook", "2", "", "", null);
	    	        }

	    	        @Override
	    	        public void onError(FacebookException exception) {
	    	            // Only authorization errors log out and report "-1"; any other Facebook
	    	            // error sends no event.
	    	            if(exception instanceof FacebookAuthorizationException){
	    	                LoginManager.getInstance().logOut();
                            notifyLoginFinished("facebook", "-1", "", "", null);
	    	            }
	    	        }
	    	    });
	}

	private void initGoogleSignClient(String accountType){
		// The client id is also passed to requestIdToken so the account carries an id token, which
		// becomes authToken in the login report.
		String clientId = FDPlatform.activity.getResources().getString(R.string.client_id);
		// Only the first call builds the client. Whichever type reaches here first, including
		// "facebook" through login or logout, fixes the options for all later Google sign-ins.
		if (signInClient == null) {
			Log.d("cocos2d-x hap", "initGoogleSignClient() "+accountType);
			// google_game uses the games sign-in defaults with the games_lite scope; any other
			// type uses default sign-in with the full games scope.
			if( accountType.equals("google_game")) {
				GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
				GoogleSignInOptions gso = builder
						.requestProfile()
						.requestEmail().requestIdToken(clientId)
						.requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
						.build();

				signInClient = GoogleSignIn.getClient(FDPlatform.activity, gso);
			}
			else {
				GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

				GoogleSignInOptions gso = builder.requestProfile().requestScopes(new Scope("https://www.googleapis.com/auth/games"))
						.requestIdToken(clientId).requestEmail().build();

				signInClient = GoogleSignIn.getClient(FDPlatform.activity, gso);
			}

		}

	}

	public void loginFacebookWithToken(final AccessToken accessToken) {

        // Fetches the fields set below. A null object, as on a failed request, sends no login
        // event.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                	String name = object.optString("name");
                	// The avatar is taken from picture.data.url in the Graph response.
                	String avatar = object.optJSONObject("picture").optJSONObject("data").optString("url");
                	AccessToken accessToken = AccessToken.getCurrentAccessToken();
                	String id = accessToken.getUserId();
                	
                	AccountInfo accountInfo = new AccountInfo();
                	accountInfo.accountId = id;
                	accountInfo.accountName = name;
                	accountInfo.avatarUrl = avatar;
                	accountInfo.authToken = accessToken.getToken();
                	notifyLoginFinished("facebook", "0", "", "", accountInfo);
        		}

            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
	}

	@Override
	public void switchAccount(final String accountType){
		// On the UI thread: logs out, then polls isLoggedIn. count starts at 100 and the loop
		// breaks when it reaches 0, so there are at most 99 sleeps of 100 ms, just under ten
		// seconds. It then logs in whether or not the logout has taken effect.
		FDPlatform.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.d("cocos2d-x hap", "GPS_SwitchAccount");
				logout(accountType);
				int count = 100;
				while(isLoggedIn(accountType)){
					count--;
					if(count<=0)break;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				login(accountType);
			}
		});
	}
	
	@Override
	public boolean isLoggedIn(String accountType) {
		if(accountType.equals("facebook")){
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			return accessToken != null && !accessToken.isExpired();
		}
		else if(accountType.equals("google") || accountType.equals("google_game")){
			// Google types count as logged in whenever any account is stored, expired or not.
			return isGoogleSignedIn();
		}
		// Unknown types count as logged out.
		return false;
	}
	
	
	@Override
	public void login(String accountType) {
		// Recorded before any branch so the asynchronous callbacks label their report with this
		// type.
		currentAccountType = accountType;
		// Resetting here gives each login call its own single retry.
		signInRetryCount = 1;
		// Runs for every type, including facebook, so the Google client exists before any Google
		// branch or a later signOut uses it.
		initGoogleSignClient(accountType);
		if (accountType.equals("facebook")) {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null && !accessToken.isExpired()) {
				loginFacebookWithToken(accessToken);
			} else {
				// Only public_profile is requested; the result arrives through callbackManager and
				// the callback registered in initFacebook.
				LoginManager.getInstance().logInWithReadPermissions(FDPlatform.activity,Arrays.asList("public_profile"));
			}
		} else if(accountType.equals("google")){

				// Reports "-2" and stops when Play Services is unavailable, and shows the system
				// dialog if the user can resolve the error.
				if (playServicesStatus != ConnectionResult.SUCCESS) {

					if(apiAvailability.isUserResolvableError(playServicesStatus)){
						apiAvailability.getErrorDialog(FDPlatform.activity,
								playServicesStatus,
								9000).show();
					}

					this.notifyLoginFinished(this.currentAccountType, "-2", "", "", null);
					return;
				}


				// A stored, unexpired account skips the sign-in screen entirely.
				GoogleSignInAccount account = getSignedInAccount("", null);
				if(account != null && !account.isExpired()){
					onGoogleAccountReady(account);
					return;
				}

				Intent signInIntent = signInClient.getSignInIntent();
					// The result is handled in onActivityResult under request code 1983.
					FDPlatform.activity.startActivityForResult(signInIntent, 1983);
			}
		else if(accountType.equals("google_game")){
			// google_game skips the Play Services check and the stored-account shortcut and goes
			// straight to silent sign-in.
			signInSilently();
		}
	}

	/**
	 * Reports the logout at once when no Google account is signed in. Otherwise it reports after
	 * the sign-out task ends, whether that task succeeded or failed.
	 */
	private void signOut(final String accountType) {
		Log.d("cocos2d-x hap", "signOut()");

		if (!isGoogleSignedIn()) {
			notifyLogout(accountType);
			// already signed out
			return;
		}

		signInClient.signOut().addOnCompleteListener(FDPlatform.activity,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						boolean successful = task.isSuccessful();
						Log.d("cocos2d-x hap", "signOut(): " + (successful ? "success" : "failed"));
						notifyLogout(accountType);
					}
				});
	}

	/**
	 * Spends the one retry and shows the interactive chooser; its result comes back to
	 * onActivityResult under 1983.
	 */
	private void retrySignIn() {
		signInRetryCount--;
		Intent signInIntent = signInClient.getSignInIntent();
		FDPlatform.activity.startActivityForResult(signInIntent, 1983);
	}

	public boolean isGoogleSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(FDPlatform.activity) != null;
	}

	private void signInSilently() {
		Log.d("cocos2d-x hap", "signInSilently()");

		// A failure with a retry left falls back to the chooser. For example, login sets the count
		// to 1, so a first silent failure retries and leaves 0. If that chooser then returns
		// status 4, onActivityResult reports "-1". "-3" is sent when no retry is left.
		signInClient.silentSignIn().addOnCompleteListener(FDPlatform.activity,
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							Log.d("cocos2d-x hap", "signInSilently(): success");
							onGoogleAccountReady(task.getResult());
						} else {
							Log.d("cocos2d-x hap", "signInSilently(): failure", task.getException());
							if(signInRetryCount>0){
								retrySignIn();
							}
							else {
								notifyLoginFinished(currentAccountType,"-3","","",null);
							}
						}
					}
				});
	}

	@Override
	public void logout(String accountType){
		// Builds the Google client if needed, so signOut has one even when no login ran first.
		initGoogleSignClient(accountType);

		if(accountType.equals("facebook")){
			LoginManager.getInstance().logOut();
			notifyLogout(accountType);
		}
		else if(accountType.equals("google")) {
			signOut(accountType);
		}
		else if(accountType.equals("google_game")){
			signOut(accountType);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		FDPlatform.log("onActivityResult() requestCode="+requestCode);
		// Only 1983 is handled here; other codes, such as Facebook's, go to callbackManager below.
		if (requestCode == 1983) {

			// Success passes the account to onGoogleAccountReady; failures are sorted by status
			// code below.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			FDPlatform.log("handleSignInResult:" + result.isSuccess());
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				onGoogleAccountReady(acct);
			} else {
				FDPlatform.log("result.getStatus().hasResolution()="+result.getStatus().hasResolution()+","+result.getStatus().toString());
				int statusCode = result.getStatus().getStatusCode();
				// 4: sign-in required
				if(statusCode == 4
						&& signInRetryCount>0){
					FDPlatform.log("handleSignInResult need choose google account");
					retrySignIn();
					return;
				}
				else{
					// 16: canceled
					if(statusCode == 16){
						// Cancel reports "2" and returns. Like the retry branch, this skips the
						// Facebook forwarding below.
						notifyLoginFinished(currentAccountType, "2", result.getStatus().getStatusCode()+"", result.getStatus().getStatusMessage(), null);
						return;
					}
					else {
						notifyLoginFinished(currentAccountType, "-1", result.getStatus().getStatusCode() + "", result.getStatus().getStatusMessage(), null);
					}
				}
			}
		}
		// Reached for every request code except the 1983 retry and cancel branches, which is how
		// Facebook login results get delivered.
		if(callbackManager != null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onGoogleAccountReady(final GoogleSignInAccount account){
		PlayersClient playersClient = Games.getPlayersClient(FDPlatform.activity, account);
		// Captured now so the report keeps the type of the login that started it, even if another
		// login changes currentAccountType first.
		final String accountType = this.currentAccountType;
		gamesClient = Games.getGamesClient(FDPlatform.activity, account);

		// Reports only after the Play Games player loads, because accountName comes from the
		// player's display name, not the Google profile.
		playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(@NonNull Task<Player> task) {
				if (task.isSuccessful()) {
					Player player = task.getResult();
					playerName = player.getDisplayName();
					String avatarStr = "";
					if (account.getPhotoUrl() != null) {
						avatarStr = account.getPhotoUrl().toString();
						FDPlatform.log("avatarStr=" + avatarStr+",");
					}
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.accountId = account.getId();
					accountInfo.accountName = playerName;
					accountInfo.email = account.getEmail();
					accountInfo.avatarUrl = avatarStr;
					// This is the id token requested through requestIdToken in
					// initGoogleSignClient.
					accountInfo.authToken = account.getIdToken();

					notifyLoginFinished(accountType, "0", "", "", accountInfo);
				} else {
					Exception exception = task.getException();
					// A failed player load reports "-1" with the exception's message as errorMsg.
					notifyLoginFinished(accountType, "-1", "", exception.getLocalizedMessage(), null);
				}

			}
		});
	}

	/**
	 * These GoogleApiClient callbacks only log and do not change any sign-in state.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		FDPlatform.log("ChannelAgent.onConnectionFailed()"+connectionResult.getErrorMessage());
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		if(bundle==null) {
			FDPlatform.log("ChannelAgent.onConnected()" + bundle);
		}
		else{
			FDPlatform.log("ChannelAgent.onConnected()" + bundle.toString());
		}
	}
	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Unlocked gives 7, revealed 4, hidden 1, and any other state gives 7.
	 */
	static int mapStatusCode(int statusCode) {
		// normalize return codes from Achievements
		switch(statusCode)
		{
		case Achievement.STATE_UNLOCKED:
			return 7;
		case Achievement.STATE_REVEALED:
			return 4;
		case Achievement.STATE_HIDDEN:
			return 1;
		default:
			return 7;
		}
	}

	/**
	 * The lifecycle hooks below do nothing for this agent.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {
	}

}
