/* Stand-in for Play Games' GamesClient (play-services-games is not served): nothing calls a member. */
package com.google.android.gms.games;

public class GamesClient {
}
