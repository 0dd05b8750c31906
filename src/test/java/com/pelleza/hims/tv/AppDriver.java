package com.pelleza.hims.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Does Android's part for the app in Robolectric, and no more: launches the app from its launcher
 * intent, grants the permissions it asks for, creates each Activity it starts, delivers results,
 * finishes Activities, runs the main looper and the clock in real time, takes the remote control's
 * keys and typed text, and reports the screen (texts, focus, PNG under target/screens/).
 */
public class AppDriver {
    /** Keeps OkHttp's request log (java.util.logging) out of the report; the server logs each call. */
    private static final Logger OKHTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    static {
        OKHTTP_LOG.setLevel(Level.WARNING);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each Activity started for a result: its caller and request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Intents the app started that no Activity of the app handles (settings, installer, ...). */
    public final List<Intent> outsideIntents = new ArrayList<>();
    private ShadowActivity.PermissionsRequest handledPermissions;
    /** What the screen's frames are drawn into (Robolectric draws none itself). */
    private Canvas frame;
    private long lastTick = System.nanoTime();
    private int toastsSeen;

    public AppDriver() {
        // As on a device, Retrofit then hands its replies to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // A TV has no touch screen: views take the focus as on a D-pad device.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The TV plays any sound it is given: a minute long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Gives this TV the ANDROID_ID that the server stand-in may know (see its rooms.json). */
    public void setDeviceId(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Installs a launchable app of another package on the TV (what the app lists and starts). */
    public void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        return top();
    }

    /** Starts an Activity of the app by its class name, as a launcher would. */
    public Activity open(String className) {
        start(new Intent().setClassName(app, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the looper and the clock for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        tick();
    }

    /** Runs until the condition holds, or fails after the timeout. */
    public void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "\n" + describe());
            run(50);
        }
    }

    public void runUntilActivity(Class<? extends Activity> activity, long timeoutMillis) {
        runUntil(activity.getSimpleName(), timeoutMillis, () -> activity.isInstance(top()));
    }

    private void tick() {
        long now = System.nanoTime();
        long elapsed = (now - lastTick) / 1_000_000;
        lastTick += elapsed * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        Activity top = top();
        if (top == null)
            return;
        // On a device a dialog's first focus comes after its layout, so a ScrollView (an alert's
        // button bar) hands it on to its first button; here it may take it before the layout.
        Dialog dialog = topDialog();
        View focused = dialog == null ? null : dialog.getWindow().getDecorView().findFocus();
        if (focused instanceof ScrollView)
            focused.requestFocus(View.FOCUS_DOWN);
        drawFrame(top);
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != handledPermissions) {
            handledPermissions = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(top).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
            start(intent, requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).get().isFinishing())
                finish(i);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Draws the windows that changed, as the screen would: drawing runs views' scrolling, e.g. a NumberPicker's wheel. */
    private void drawFrame(Activity top) {
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (Dialog dialog : showingDialogs())
            windows.add(dialog.getWindow().getDecorView());
        for (View window : windows) {
            if (window.isDirty() && window.getWidth() > 0) {
                if (frame == null)
                    frame = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
                window.draw(frame);
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // The permission request is answered in tick(), as the system's dialog would.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
                return;
            System.out.println("started outside the app: " + intent);
            outsideIntents.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity caller = top();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty())
                destroy(stack.size() - 1);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() > i)
                        destroy(stack.size() - 1);
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null)
            previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent.setComponent(component)).setup();
        stack.add(controller);
        if (requestCode >= 0 && caller != null && previous != null && previous.get() == caller)
            callers.put(controller.get(), new Object[]{caller, requestCode});
        if (previous != null)
            previous.stop();
        System.out.println("activity started: " + type.getSimpleName());
    }

    /** Ends a finishing Activity; when it was on top, the one below comes back with its result. */
    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.get(index);
        Activity activity = controller.get();
        boolean wasTop = index == stack.size() - 1;
        stack.remove(index);
        if (!wasTop) {
            controller.destroy();
            return;
        }
        controller.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            previous.restart();
            Object[] caller = callers.remove(activity);
            if (caller != null && caller[0] == previous.get())
                deliverResult(previous.get(), (Integer) caller[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            previous.resume();
        }
        controller.stop().destroy();
        System.out.println("activity finished: " + activity.getClass().getSimpleName());
    }

    private void destroy(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        if (index == stack.size())
            controller.pause();
        controller.stop().destroy();
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on top of the screen, if one shows. */
    public Dialog topDialog() {
        List<Dialog> dialogs = showingDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is in its Activity's window stack: an Activity started on top covers it,
            // and the system removes it with a destroyed Activity.
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity))
                owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top()))
                showing.add(dialog);
        }
        return showing;
    }

    private View focusRoot() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Presses and releases a key of the remote control, e.g. KeyEvent.KEYCODE_DPAD_DOWN. */
    public void key(int keyCode) {
        long time = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        run(30);
        dispatch(new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        run(150);
    }

    private void dispatch(KeyEvent event) {
        Dialog dialog = topDialog();
        View root = focusRoot();
        boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
        int direction = focusDirection(event.getKeyCode());
        // What ViewRootImpl does for an unhandled D-pad key: it moves the focus.
        if (!handled && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focused = root.findFocus();
            View next = focused != null ? focused.focusSearch(direction) : null;
            if (next != null)
                next.requestFocus(direction);
            else if (focused == null)
                root.requestFocus(direction);
        }
    }

    private static int focusDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    /** Types text into the focused field, in place of what it held. */
    public void type(String text) {
        View focused = focusRoot().findFocus();
        if (!(focused instanceof EditText))
            throw new AssertionError("no text field has the focus\n" + describe());
        EditText field = (EditText) focused;
        field.setText(text);
        field.setSelection(text.length());
        run(100);
    }

    /** Texts of the visible views of the screen: the top Activity, then each showing dialog. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (top() != null)
            collectTexts(top().getWindow().getDecorView(), texts);
        for (Dialog dialog : showingDialogs())
            collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Adds the texts of view and its visible children to texts. */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("activity: ").append(top == null ? "-" : top.getClass().getSimpleName()).append('\n');
        if (top instanceof FragmentActivity) {
            List<String> fragments = new ArrayList<>();
            visibleFragments(((FragmentActivity) top).getSupportFragmentManager(), fragments);
            out.append("fragments: ").append(fragments).append('\n');
        }
        for (Dialog dialog : showingDialogs())
            out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        out.append("texts: ").append(texts()).append('\n');
        View focused = top == null ? null : focusRoot().findFocus();
        out.append("focus: ").append(focused == null ? "-" : viewName(focused)).append('\n');
        return out.toString();
    }

    private static void visibleFragments(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                visibleFragments(fragment.getChildFragmentManager(), names);
            }
        }
    }

    private static String viewName(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f)
            name += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView)
            name += " \"" + ((TextView) view).getText() + "\"";
        return name;
    }

    /** Writes a PNG of the screen, with its dialogs, to target/screens/NAME.png. */
    public File screenshot(String name) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : showingDialogs()) {
            View view = dialog.getWindow().getDecorView();
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
