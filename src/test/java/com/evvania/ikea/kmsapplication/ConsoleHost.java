package com.evvania.ikea.kmsapplication;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app under Robolectric with its launcher intent and reads one command a line from standard input:
 * screen, tap &lt;id name or text&gt;, type &lt;id name&gt; &lt;text&gt;, search &lt;id name&gt;, drag &lt;id name&gt; &lt;dx&gt; &lt;dy&gt; [&lt;x&gt; &lt;y&gt;],
 * pick &lt;file&gt;, push &lt;key=value ...&gt;, notification, scroll &lt;id name&gt;, pull &lt;id name&gt;, back,
 * wait [seconds] (with seconds: that much time passes on the app's clock first, e.g. for a playing player), quit.
 * A name that several views share takes the number of the one meant: "playlist_more#2".
 */
public class ConsoleHost {

    /**
     * Runs the session as a JUnit test so the app starts under Robolectric from a plain main.
     * Exits with 0 only when no failure was reported.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            AppDriver app = new AppDriver();
            app.launch();
            app.waitIdle(5000);
            System.out.print(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Splits into at most three parts: the command, the first argument, and the rest
                // kept whole. This keeps type's text and drag's numbers together with their
                // spaces.
                String[] words = line.trim().split("\\s+", 3);
                String command = words[0];
                // Stays true for commands that have no result of their own (screen, push, back,
                // wait), so they print "ok".
                boolean done = true;
                if (command.equals("screen")) {
                    System.out.print(app.screen());
                } else if (command.equals("tap") && words.length > 1) {
                    // Takes everything after "tap", so a text with spaces is one name.
                    done = app.tap(line.trim().substring(4).trim());
                } else if (command.equals("type") && words.length > 1) {
                    done = app.type(words[1], words.length > 2 ? words[2] : "");
                } else if (command.equals("search") && words.length > 1) {
                    done = app.pressSearchKey(words[1]);
                } else if (command.equals("push") && words.length > 1) {
                    // push key=value key=value ...: the data of a message from the push server, which can't be had here
                    Map<String, String> data = new LinkedHashMap<>();
                    // Splits only at a space that comes before a lowercase key and '=', so a value
                    // may hold spaces. For example, "title=Hi there id=3" gives title "Hi there"
                    // and id "3". Each part must contain '='.
                    for (String pair : line.trim().substring(4).trim().split(" (?=[a-z_]+=)")) {
                        data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                    app.push(data);
                } else if (command.equals("notification")) {
                    done = app.tapNotification();
                } else if (command.equals("pick") && words.length > 1) {
                    // the gallery's part: the file chosen for the app's pending media pick
                    done = app.pick(line.trim().substring(4).trim());
                } else if (command.equals("drag") && words.length > 2 && words[2].matches("-?[0-9.]+\\s+-?[0-9.]+(\\s+[0-9.]+\\s+[0-9.]+)?")) {
                    // drag <id> <dx> <dy> [<x> <y>]: from that point of the view, else from its middle
                    String[] by = words[2].split("\\s+");
                    // The pattern allows two or four numbers. With "drag seek 30 0 5 10", by is
                    // [30, 0, 5, 10] and xy is [5, 10]. With only dx and dy, xy is empty and the
                    // drag starts from the view's middle.
                    float[] xy = new float[by.length - 2];
                    for (int i = 0; i < xy.length; i++) {
                        xy[i] = Float.parseFloat(by[i + 2]);
                    }
                    done = app.drag(words[1], Float.parseFloat(by[0]), Float.parseFloat(by[1]), xy);
                } else if (command.equals("scroll") && words.length > 1) {
                    done = app.scroll(words[1]);
                } else if (command.equals("pull") && words.length > 1) {
                    done = app.pull(words[1]);
                } else if (command.equals("back")) {
                    app.back();
                } else if (command.equals("wait")) {
                    if (words.length > 1) {
                        // Moves the main looper's clock forward and runs everything due in that
                        // time. Playback advances only this way here.
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                    }
                    app.waitIdle(15000);
                } else if (command.equals("quit")) {
                    // Ending the test normally makes the exit code 0.
                    return;
                } else if (!command.isEmpty()) {
                    // An unknown command prints this list and no "ok" line. An empty line prints
                    // nothing.
                    System.out.println("commands: screen, tap <id or text>, type <id> <text>, search <id>, drag <id> <dx> <dy> [<x> <y>], pick <file>, push <key=value ...>, notification, scroll <id>, pull <id>, back, wait [seconds], quit");
                    continue;
                }
                System.out.println(done ? "ok" : "no such view");
            }
        }
    }
}
