/*
 * Stand-in for the game's native engine: a console that does the engine's and the device's part.
 * It launches EmpireActivity under Robolectric, then reads one command a line until end of input
 * (the README lists them), lets background work finish and prints what the app did.
 * Under exec:exec, Maven hands the input on but never its end: when Maven's own input is not a
 * terminal, the input counts as ended once no line has come for three seconds.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.EditText;

import com.zalnero.copra.NativeWrapper;
import com.zalnero.empire.EmpireActivity;
import com.zalnero.platform.ChannelAgentInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * main decides whether input is pumped by following the /proc link for the parent process's
 * standard input and checking whether it points under /dev. It then runs Session through JUnit so
 * that Robolectric's runner builds the Android environment, and exits explicitly afterwards.
 * Session.run skips blank lines and lines starting with #, and passes each other line to execute.
 * After that it calls Engine.settle and printStarted, or prints the exception and goes on to the
 * next line. execute dispatches on the first word: lifecycle words go to the activity controller,
 * and others go to Engine, the dialog and notification printers or reflective jni calls. Any
 * unknown word becomes a NativeWrapper.cppCallJava call. tokens keeps JSON arguments whole by
 * tracking bracket depth and quoted strings.
 */
public class Console {

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--pumped-by-maven")
                && !Files.readSymbolicLink(Paths.get("/proc/" + ProcessHandle.current().parent().get().pid() + "/fd/0")).toString().startsWith("/dev/")) {
            System.setProperty("engine.pumped", "true");
        }
        JUnitCore.runClasses(Session.class);
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private ActivityController<EmpireActivity> controller;
        private final BlockingQueue<String> pumped = new LinkedBlockingQueue<String>();
        private Thread reader;

        /** The next line; under exec:exec, null once no line has come for three seconds. */
        private String readLine(final BufferedReader in) throws Exception {
            if (!Boolean.getBoolean("engine.pumped")) {
                return in.readLine();
            }
            if (reader == null) {
                reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (String line; (line = in.readLine()) != null;) {
                                pumped.add(line);
                            }
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }
                    }
                });
                reader.setDaemon(true);
                reader.start();
            }
            return pumped.poll(3, TimeUnit.SECONDS);
        }

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            ShadowNativeWrapper.echo = true;
            controller = Engine.launch();
            printStarted();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = readLine(in)) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    execute(line);
                    Engine.settle();
                    printStarted();
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }

        private void execute(String line) throws Exception {
            String[] parts = line.split("\\s+", 2);
            String command = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            EmpireActivity activity = controller.get();
            if (command.equals("pause")) {
                controller.pause();
            } else if (command.equals("resume")) {
                controller.resume();
            } else if (command.equals("stop")) {
                controller.stop();
            } else if (command.equals("start")) {
                controller.start();
            } else if (command.equals("restart")) {
                controller.restart();
            } else if (command.equals("destroy")) {
                controller.destroy();
            } else if (command.equals("recreate")) {
                controller.recreate();
            } else if (command.equals("result")) {
                List<String> args = tokens(rest);
                Intent data = args.size() > 2 ? withExtras(new Intent(), args.get(2)) : new Intent();
                Engine.result(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), data);
            } else if (command.equals("broadcast")) {
                List<String> args = tokens(rest);
                Intent intent = new Intent(args.get(0));
                RuntimeEnvironment.getApplication().sendBroadcast(args.size() > 1 ? withExtras(intent, args.get(1)) : intent);
            } else if (command.equals("service")) {
                List<String> args = tokens(rest);
                Intent intent = new Intent().setComponent(new ComponentName(activity.getPackageName(), args.get(0)));
                for (String arg : args.subList(1, args.size())) {
                    if (arg.startsWith("{")) {
                        withExtras(intent, arg);
                    } else {
                        intent.setAction(arg);
                    }
                }
                Engine.startService(intent);
            } else if (command.equals("dialog")) {
                printDialog();
            } else if (command.equals("click")) {
                click(rest);
            } else if (command.equals("notifications")) {
                printNotifications();
            } else if (command.equals("jni")) {
                jni(rest);
            } else {
                System.out.println("= " + NativeWrapper.cppCallJava(command, rest));
            }
        }

        private void printStarted() {
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                shadow.getNextStartedActivity();
                Bundle extras = started.intent.getExtras();
                System.out.println("startActivity " + started.intent + " " + started.requestCode + (extras != null ? " " + extras : ""));
            }
        }

        private void printDialog() {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog");
                return;
            }
            ShadowAlertDialog shadow = shadowOf(dialog);
            StringBuilder buttons = new StringBuilder();
            String[] names = {"positive", "negative", "neutral"};
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; i < names.length; i++) {
                if (dialog.getButton(which[i]) != null && dialog.getButton(which[i]).getVisibility() == 0) {
                    buttons.append(" ").append(names[i]).append("=").append(dialog.getButton(which[i]).getText());
                }
            }
            EditText field = shadow.getView() instanceof EditText ? (EditText) shadow.getView() : null;
            System.out.println("dialog title=" + shadow.getTitle() + " message=" + shadow.getMessage()
                    + (field != null ? " field=" + field.getText() : "") + buttons);
        }

        private void click(String rest) {
            String[] parts = rest.split(" ", 2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog");
                return;
            }
            if (parts.length > 1 && shadowOf(dialog).getView() instanceof EditText) {
                ((EditText) shadowOf(dialog).getView()).setText(parts[1]);
            }
            int which = parts[0].equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                    : parts[0].equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE;
            dialog.getButton(which).performClick();
        }

        private void printNotifications() {
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                Notification n = sbn.getNotification();
                Intent content = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("notification tag=" + sbn.getTag() + " id=" + sbn.getId()
                        + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " sound=" + n.sound + " opens=" + (content == null ? null : content.getComponent().getClassName()));
            }
        }

        /** jni Class.method args, or jni Class.staticField.method args. */
        private void jni(String rest) throws Exception {
            List<String> args = tokens(rest);
            String[] path = args.remove(0).split("\\.");
            Class<?> cls = platformClass(path[0]);
            Object target = null;
            if (path.length == 3) {
                target = cls.getField(path[1]).get(null);
                cls = target.getClass();
            }
            String name = path[path.length - 1];
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(m.getParameterTypes()[i], args.get(i));
                    }
                    Object result = m.invoke(target, values);
                    if (result instanceof ChannelAgentInterface.AccountInfo) {
                        result = ((ChannelAgentInterface.AccountInfo) result).toJson();
                    }
                    if (m.getReturnType() != void.class) {
                        System.out.println("= " + result);
                    }
                    return;
                }
            }
            System.out.println("no method " + name + " with " + args.size() + " arguments");
        }

        private static Class<?> platformClass(String name) throws ClassNotFoundException {
            try {
                return Class.forName("com.zalnero.platform." + name);
            } catch (ClassNotFoundException e) {
                return Class.forName("com.zalnero.platform.appsflyer." + name);
            }
        }

        private static Object convert(Class<?> type, String arg) throws Exception {
            if (type == int.class) {
                return Integer.parseInt(arg);
            } else if (type == boolean.class) {
                return Boolean.parseBoolean(arg);
            } else if (type == JSONObject.class) {
                return new JSONObject(arg);
            } else if (type == String[].class) {
                JSONArray array = new JSONArray(arg);
                String[] values = new String[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.getString(i);
                }
                return values;
            }
            return arg;
        }

        private static Intent withExtras(Intent intent, String json) throws Exception {
            JSONObject extras = new JSONObject(json);
            for (Iterator<String> it = extras.keys(); it.hasNext();) {
                String key = it.next();
                Object value = extras.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, value.toString());
                }
            }
            return intent;
        }

        /** Splits on spaces, keeping a JSON object or array whole. */
        static List<String> tokens(String text) {
            List<String> tokens = new ArrayList<String>();
            int i = 0;
            while (i < text.length()) {
                if (text.charAt(i) == ' ') {
                    i++;
                    continue;
                }
                int start = i;
                int depth = 0;
                boolean quoted = false;
                for (; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (quoted) {
                        if (c == '\\') {
                            i++;
                        } else if (c == '"') {
                            quoted = false;
                        }
                    } else if (c == '"') {
                        quoted = true;
                    } else if (c == '{' || c == '[') {
                        depth++;
                    } else if (c == '}' || c == ']') {
                        depth--;
                    } else if (c == ' ' && depth == 0) {
                        break;
                    }
                }
                tokens.add(text.substring(start, i));
            }
            return tokens;
        }
    }
}
