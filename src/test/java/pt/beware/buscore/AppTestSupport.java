package pt.beware.buscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import operatorserver.OperatorServer;
import pt.beware.buscore.domain.CIC;

/**
 * Runs the app as it starts itself: the operator server's stand-in on the app's port, Rx io work on
 * threads that settle() waits for, activities built from the launcher on, and their visible texts.
 * A test class holds one as its @Rule.
 */
public class AppTestSupport extends ExternalResource
{
    private OperatorServer server;

    private final ExecutorService ioThreads = Executors.newCachedThreadPool();
    private final AtomicInteger ioTasks = new AtomicInteger();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() throws Exception
    {
        server = OperatorServer.start(OperatorServer.DEFAULT_PORT);
        // Each io task is counted until it has run, so settle() knows when the io work is done.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(task ->
        {
            ioTasks.incrementAndGet();
            ioThreads.execute(() ->
            {
                try
                {
                    task.run();
                }
                finally
                {
                    ioTasks.decrementAndGet();
                }
            });
        }));
    }

    /**
     * Destroys what was started, so the app's shared fragments are free for the next test.
     */
    @Override
    protected void after()
    {
        for (int i = controllers.size() - 1; i >= 0; i--)
        {
            ActivityController<?> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        settle();
        RxJavaPlugins.reset();
        ioThreads.shutdownNow();
        server.stop();
    }

    /**
     * Builds the activity up to resumed and lets its start settle, entrance animations included.
     */
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper and the io threads until neither has work left.
     */
    public void settle()
    {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        do
        {
            mainLooper.idle();
            while (ioTasks.get() > 0)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        while (!mainLooper.isIdle());
    }

    /**
     * Confirms the CIC named so in the list that the screen shows, as a tap on its row's confirm
     * button does.
     */
    public void confirmCIC(Activity activity, String name)
    {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if (((CIC) list.getAdapter().getItem(i)).getName().equals(name))
            {
                list.getAdapter().getView(i, null, list).findViewById(R.id.cic_confirm).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No CIC " + name);
    }

    /**
     * From the launcher, on a clean start, to home with the CIC named so chosen.
     */
    public MainActivity startToHome(String cicName)
    {
        SplashScreen splash = launch(SplashScreen.class, null);
        confirmCIC(splash, cicName);
        return openHome(splash);
    }

    /**
     * Starts what the finished splash started, then lets the splash go as the system does.
     */
    public MainActivity openHome(SplashScreen splash)
    {
        MainActivity main = launch(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        close(splash);
        return main;
    }

    /**
     * Lets an activity go as the system does once it is left.
     */
    public void close(Activity activity)
    {
        for (ActivityController<?> controller : controllers)
        {
            if (controller.get() == activity) controller.pause().stop().destroy();
        }
        settle();
    }

    public static String latestToastText()
    {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * The texts of the TextViews shown, in screen order, with the window laid out first.
     */
    public static List<String> visibleTexts(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        addTexts(root, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The visible view showing exactly this text that reacts to a tap.
     */
    public static View clickableText(Activity activity, String text)
    {
        visibleTexts(activity);
        View found = findClickable(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("No clickable " + text);
        return found;
    }

    private static View findClickable(View view, String text)
    {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.hasOnClickListeners())
            return view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = findClickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
