package com.pelleza.hims.tv;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as a TV's launcher would and plays a script of remote-control steps (the README's
 * start command: mvn test -Prun -Dscript=FILE, or -Dsteps="step; step"). Steps: up, down, left, right,
 * ok, back, menu, chup, chdown, key NAME (a KEYCODE_ name), digits 123, text TEXT, wait SECONDS,
 * screenshot NAME, open CLASS. The server stand-in starts on a free port unless -Dserver=URL names one;
 * -Ddevice=ID gives the TV an ANDROID_ID (the stand-in knows a1b2c3d4e5f60101, room 101's TV).
 * -Dapps="package=Label,..." names the other apps that the TV has installed (by default those below).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        List<String> steps = new ArrayList<>();
        if (System.getProperty("script") != null)
            steps.addAll(Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8));
        if (System.getProperty("steps") != null)
            steps.addAll(Arrays.asList(System.getProperty("steps").split(";")));
        String serverUrl = System.getProperty("server");
        StandInServer server = serverUrl == null ? new StandInServer(true) : null;
        try {
            System.setProperty("hims.defaultServer", server != null ? server.url : serverUrl);
            System.out.println("server: " + System.getProperty("hims.defaultServer"));
            AppDriver driver = new AppDriver();
            if (System.getProperty("device") != null)
                driver.setDeviceId(System.getProperty("device"));
            for (String app : System.getProperty("apps", "com.google.android.youtube.tv=YouTube,com.spotify.tv.android=Spotify,"
                    + "com.android.tv.settings=Settings,com.example.game=Game").split(","))
                if (app.contains("="))
                    driver.installApp(app.split("=")[0].trim(), app.split("=")[1].trim());
            driver.launch();
            driver.run(2000);
            report(driver, 0, "start");
            int number = 0;
            for (String line : steps) {
                String step = line.trim();
                if (step.isEmpty() || step.startsWith("#"))
                    continue;
                perform(driver, step);
                report(driver, ++number, step);
            }
        } finally {
            if (server != null)
                server.close();
        }
    }

    private static void perform(AppDriver driver, String step) throws Exception {
        String[] words = step.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "up": driver.key(KeyEvent.KEYCODE_DPAD_UP); break;
            case "down": driver.key(KeyEvent.KEYCODE_DPAD_DOWN); break;
            case "left": driver.key(KeyEvent.KEYCODE_DPAD_LEFT); break;
            case "right": driver.key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
            case "ok": driver.key(KeyEvent.KEYCODE_DPAD_CENTER); break;
            case "back": driver.key(KeyEvent.KEYCODE_BACK); break;
            case "menu": driver.key(KeyEvent.KEYCODE_MENU); break;
            case "chup": driver.key(KeyEvent.KEYCODE_CHANNEL_UP); break;
            case "chdown": driver.key(KeyEvent.KEYCODE_CHANNEL_DOWN); break;
            case "key": driver.key(KeyEvent.keyCodeFromString("KEYCODE_" + argument)); break;
            case "digits":
                for (char digit : argument.toCharArray())
                    driver.key(KeyEvent.KEYCODE_0 + digit - '0');
                break;
            case "text": driver.type(argument.replace("${server}", System.getProperty("hims.defaultServer"))); break;
            case "wait": driver.run((long) (Double.parseDouble(argument) * 1000)); break;
            case "screenshot": System.out.println("screenshot: " + driver.screenshot(argument)); break;
            case "open": driver.open(argument); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        driver.run(500);
    }

    private static void report(AppDriver driver, int number, String step) throws Exception {
        System.out.println("== step " + number + ": " + step + "\n" + driver.describe()
                + "picture: " + driver.screenshot(String.format("step-%02d", number)));
    }
}
