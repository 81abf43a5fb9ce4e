package pt.beware.buscore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: the operator server's stand-in, then the launcher
 * SplashScreen; once the start settles, the texts that the screen shows are printed. Not a test
 * (surefire leaves it out by its name); run it with
 *     mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void start()
    {
        SplashScreen splash = app.launch(SplashScreen.class, null);
        System.out.println("SplashScreen shows:");
        for (String text : AppTestSupport.visibleTexts(splash)) System.out.println("  " + text);
    }
}
