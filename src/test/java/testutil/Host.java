/*
 * Plays the system's part around the app under Robolectric. Tests call launch, then act with
 * click, clickId, longClick, answer, pass or waitFor, each of which ends in settle. settle
 * repeatedly runs the main looper and then does the recorded work: it starts services, opens
 * started activities on a stack of Screen entries, and closes finishing ones, passing their
 * results back. It stops once a round finds nothing to do. The static current field points
 * AppTest.endProcess at the host to end.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import business.net.Uploader;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.warningmonitor.activity.BindActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The system's part for the app under Robolectric, which only records what the app starts: it
 * opens started activities on a stack and hands results back, gives every started intent to one
 * instance of each service, runs the upload service, and lets the main looper and its clock run.
 */
public class Host {

    /**
     * One open activity, with the activity that started it and the request code it used, which is
     * -1 when no result was asked for.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Intents no activity of this app answers (camera, gallery, installer), latest last. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Kept in step with outside: same index, same request. answer uses the last entry.
     */
    private final List<Screen> outsideCallers = new ArrayList<>();
    /**
     * One controller per service class, created on its first intent and kept for the whole test.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());

    /** The host of the test that runs now, so the process can be ended after it. */
    static Host current;

    public Host() {
        current = this;
        // Every media source reports a 500 ms duration and no preparation delay, so the app's
        // sounds can prepare and finish on the shadow clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Starts the app from its launcher. */
    public Host launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BindActivity.class);
        // No caller and request code -1, so nothing gets a result when the first screen finishes.
        // The settle after it opens whatever this screen starts at once, such as the login screen.
        open(intent, null, -1);
        settle();
        return this;
    }

    public Activity top() {
        // Returns null when no screen is open.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        // Returns null for a service the app has not started yet.
        return controller == null ? null : (T) controller.get();
    }

    /** Lets the given time pass on the main looper's clock, doing the system's work meanwhile. */
    public void pass(Duration time) {
        // Advances the clock in steps of at most one second and settles after each: 2500 ms runs
        // as 1000, 1000 and 500. This way, timers and the screens they open are handled while time
        // passes.
        for (long ms = 0; ms < time.toMillis(); ms += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, time.toMillis() - ms)));
            settle();
        }
    }

    /** Lets real time and the clock run until the condition holds, doing the system's work. */
    public void waitFor(String what, BooleanSupplier condition) {
        AppTest.waitFor(what, () -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Does what the system owes the app now: services, started and finished activities. */
    public void settle() {
        // At most 20 rounds. The three steps are joined with a non-short-circuit |, so all of them
        // run every round even when an earlier one was busy.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = runServices() | openStarted() | closeFinished();
            if (!busy) {
                return;
            }
        }
    }

    private boolean runServices() {
        boolean busy = false;
        Intent intent;
        while ((intent = system.getNextStartedService()) != null) {
            busy = true;
            Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
            if (type == Uploader.class) {
                // Upload intents are run only while someone is signed in. Otherwise they are
                // dropped and never run.
                if (UserModule.getInstance().isLogin()) {
                    AppTest.runUpload(intent);
                }
                continue;
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Each later intent goes to the same instance through onStartCommand, as a started
            // service would receive it.
            controller.withIntent(intent).startCommand(0, 1);
        }
        return busy;
    }

    private boolean openStarted() {
        Map<Intent, Integer> requests = new IdentityHashMap<>();
        ShadowActivity.IntentForResult forResult;
        // Requests for a result are collected first and matched to started intents by object
        // identity, so a started intent gets its request code only if that same Intent object was
        // recorded for a result.
        while ((forResult = system.getNextStartedActivityForResult()) != null) {
            requests.put(forResult.intent, forResult.requestCode);
        }
        boolean busy = false;
        Intent intent;
        while ((intent = system.getNextStartedActivity()) != null) {
            // An intent with no component, such as a gallery pick, is not opened. It is recorded
            // for answer, and it does not count as work for settle.
            if (intent.getComponent() == null) {
                Integer requestCode = requests.get(intent);
                outside.add(intent);
                outsideCallers.add(new Screen(null, top(), requestCode == null ? -1 : requestCode));
                continue;
            }
            busy = true;
            Integer requestCode = requests.get(intent);
            open(intent, top(), requestCode == null ? -1 : requestCode);
        }
        return busy;
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type = classOf(intent).asSubclass(Activity.class);
        // CLEAR_TASK destroys every open screen before the new one opens.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP searches from the top for the nearest screen of this class and destroys
            // the screens above it. That screen receives the intent through onNewIntent and
            // resumes, with no new screen added. When no screen matches, the intent opens a new
            // screen as usual.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (top() != null) {
            stack.get(stack.size() - 1).controller.pause();
        }
        // setup runs the new activity through create, start and resume.
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode));
    }

    private boolean closeFinished() {
        boolean busy = false;
        // Walks from the top down, so removing index i leaves the lower indexes unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            busy = true;
            // Recorded before removal, because afterwards the size no longer tells which screen
            // was on top.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            screen.controller.pause().stop().destroy();
            // A result is delivered only when a request code was given and the caller is still
            // open.
            if (screen.caller != null && screen.requestCode >= 0 && stack.stream().anyMatch(s -> s.controller.get() == screen.caller)) {
                ShadowActivity result = shadowOf(screen.controller.get());
                shadowOf(screen.caller).callOnActivityResult(screen.requestCode, result.getResultCode(), result.getResultIntent());
            }
            // Only removing the top screen uncovers another one to resume.
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
        }
        return busy;
    }

    /** The user leaves the app: its process is no longer in the foreground. */
    public void toBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        // IMPORTANCE_CACHED in the only process entry is what the app sees when it checks whether
        // it is in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(java.util.Collections.singletonList(process));
    }

    /** The process ends: the services' timers stop with it. */
    void end() {
        for (ServiceController<? extends Service> controller : services.values()) {
            // Looks only at fields declared in each service's own class and cancels every non-null
            // Timer among them.
            for (java.lang.reflect.Field field : controller.get().getClass().getDeclaredFields()) {
                if (field.getType() == java.util.Timer.class) {
                    field.setAccessible(true);
                    try {
                        java.util.Timer timer = (java.util.Timer) field.get(controller.get());
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** The first view of this type on the top screen. */
    public <T extends View> T findView(Class<T> type) {
        return findView(top().getWindow().getDecorView(), type);
    }

    /**
     * Searches depth first, parent before children, and returns the first match.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another app answers the latest outside intent with this result. */
    public void answer(int resultCode, Intent data) {
        // Replies to the most recent outside intent, under the request code recorded with it. It
        // throws if nothing was ever sent outside.
        Screen caller = outsideCallers.get(outsideCallers.size() - 1);
        shadowOf(caller.caller).callOnActivityResult(caller.requestCode, resultCode, data);
        settle();
    }

    /** Taps the view with this id on the top screen. */
    public void clickId(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** Presses and holds the list row showing this text. */
    public void longClick(String text) {
        View row = find(text);
        if (row == null) {
            // A row off screen has no view until scrollTo lays the list out at its position.
            row = scrollTo(top().getWindow().getDecorView(), text);
        }
        // Climbs from the matched TextView to the row that is the AdapterView's direct child,
        // because getPositionForView needs that row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly, with the row's position and item id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps the visible view showing this text, on the top screen or its dialog. */
    public void click(String text) {
        View view = find(text);
        if (view == null && top() != null) {
            view = scrollTo(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            // The error lists everything visible, so the failure shows what was tapped in vain.
            throw new AssertionError("no \"" + text + "\" on " + texts());
        }
        // A text inside an adapter row becomes an item click on that row, which is what the list
        // listens for.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        // Climbs to the first ancestor with a click listener, because the text itself is often
        // only a label inside the clickable view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The visible view showing this text, on the dialog over the top screen or on the screen. */
    public View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched before the screen, because it covers the screen.
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null || top() == null ? found : find(top().getWindow().getDecorView(), text);
    }

    /** Scrolls the screen's lists, as a person would, until a row shows the text. */
    private View scrollTo(View view, String text) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // Selects each position in turn and lays the list out again at its current size, so
            // the rows for that position exist before searching them.
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                View found = find(list, text);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollTo(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree: nothing inside it can be found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly. A text that only contains the wanted string does not
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // A component class that cannot be loaded fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees: the top screen's, then a dialog's over it. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top != null) {
            // Starts with the screen's class name, so a failed assertion shows which screen was on
            // top.
            sb.append(top.getClass().getSimpleName()).append(": ");
            collect(top.getWindow().getDecorView(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  [dialog] ");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Each other text is followed by " | ", so TextViews showing "宝宝"
        // and "" give "宝宝 | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
