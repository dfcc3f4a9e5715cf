/*
 * Stand-in for the game's native engine (libcocos2d side): the Robolectric shadow that
 * implements NativeWrapper.javaCallCpp, the call the engine takes from Java. It keeps every call
 * for tests to read and, for the console, prints it as "javaCallCpp <method> <param>".
 */
package engine;

import com.zalnero.copra.NativeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeWrapper.class, isInAndroidSdk = false)
public class ShadowNativeWrapper {
    public static final List<String[]> calls = new ArrayList<String[]>();
    static boolean echo;

    @Implementation
    public static void javaCallCpp(String method, String param) {
        synchronized (calls) {
            calls.add(new String[] {method, param});
        }
        if (echo) {
            System.out.println("javaCallCpp " + method + " " + param);
        }
    }

    /** The param of the last call of this method, or null. */
    public static String last(String method) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(method)) {
                    return calls.get(i)[1];
                }
            }
        }
        return null;
    }
}
