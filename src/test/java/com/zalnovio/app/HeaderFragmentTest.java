/*
 * Robolectric tests that check the header shown above the app's pages. Each test starts the
 * activity through App.start with differing arguments, finds header views by id, and checks what
 * they show. The image tests load a PNG either from a temporary file or from a one-shot local HTTP
 * server, then poll through loadedBitmap until the loader has set a drawable. Other tests cover
 * layout direction, page titles, back button routing and landscape sizing. App.header() returns
 * the header for the most recently started activity, so each test must start its activity before
 * calling App.header().
 */
package com.zalnovio.app;

import static com.zalnovio.app.App.click;
import static com.zalnovio.app.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.pages.IPageEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HeaderFragmentTest {

    /**
     * Gives each test a fresh directory for the header PNG, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageHeaderShowsImageScaledToPortraitBarHeight() throws Exception {
        File png = folder.newFile("header.png");
        // The 200x100 image has a 2:1 ratio, so scaling it to bar height H must give a width of
        // 2H.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // The header image is passed as a file URI, so this test needs no network.
        MainActivity activity = App.start(false, 1, 1, png.toURI().toString()).get();
        ImageView image = activity.findViewById(R.id.header_img);
        Bitmap bitmap = loadedBitmap(image);
        int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height_portrait);
        assertEquals(barHeight, bitmap.getHeight());
        assertEquals(2 * barHeight, bitmap.getWidth());
        assertEquals(View.VISIBLE, image.getVisibility());
        // When an image is shown, the text header is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.header_text).getVisibility());
    }

    @Test
    public void imageArrivingAfterTheAppClosedStillScalesWithoutCrash() throws Exception {
        // Port 0 picks a free port, and the socket binds to loopback with a backlog of one. The
        // request is served by hand so the response can be held back until after the activity is
        // gone.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<MainActivity> controller = App.start(false, 1, 1,
                    "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/h.png");
            ImageView image = controller.get().findViewById(R.id.header_img);
            // The activity is destroyed before the server accepts, so the loader's response can
            // only arrive after the app has closed.
            controller.pause().stop().destroy();
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // Reads the request headers up to the blank line that ends them, so the response
                // is written only after the whole request has arrived.
                while (!request.readLine().isEmpty()) {
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // A 2x1 image, so the expected width is twice the portrait bar height, just as in
                // the file test.
                ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", png);
                // Content-Length tells the client where the body ends. Closing the socket at the
                // end of the try block then ends the response.
                socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes("UTF-8"));
                png.writeTo(socket.getOutputStream());
            }
            assertEquals(2 * controller.get().getResources().getDimensionPixelSize(R.dimen.action_bar_height_portrait),
                    loadedBitmap(image).getWidth());
        }
    }

    @Test
    public void rtlDataPicksRtlLayout() throws Exception {
        // Only the first argument differs between the two starts, and with true the header text is
        // laid out right to left.
        MainActivity activity = App.start(true, 1, 0, "").get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.header_text).getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_LTR, App.start(false, 1, 0, "").get().findViewById(R.id.header_text)
                .getLayoutDirection());
    }

    @Test
    public void slidingHeaderShowsEachPageNameAndDefaultIgnoresIt() throws Exception {
        MainActivity activity = App.start(false, 2, 0, "").get();
        App.header().onPageChanged("Weather");
        assertEquals("Weather", text(activity.findViewById(R.id.title)));
        App.header().onPageChanged("Sport");
        assertEquals("Sport", text(activity.findViewById(R.id.title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());

        activity = App.start(false, 1, 0, "").get();
        App.header().onPageChanged("Weather");
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void backCountsRecordsAndPendingBackActionElseHomeListener() {
        MainActivity activity = App.start();
        IPageEnvironment header = App.header();
        View backIcon = activity.findViewById(R.id.back_icon);
        View title = activity.findViewById(R.id.header_text);
        // Without a back button the header text has a 28dp left inset. Once the icon shows, the
        // inset drops to 5dp.
        assertEquals(Utils.UI.convertDpToPx(28), title.getPaddingLeft());

        header.addBackButton();
        // Lets the posted visibility change run before it is checked.
        App.idle();
        assertEquals(View.VISIBLE, backIcon.getVisibility());
        assertEquals(Utils.UI.convertDpToPx(5), title.getPaddingLeft());
        header.removeBackButton();
        App.idle();
        assertEquals(View.GONE, backIcon.getVisibility());

        final AtomicInteger handled = new AtomicInteger();
        header.setBackHandler(new IPageEnvironment.BackListener() {
            @Override
            public boolean handleBackPressed() {
                // Returns true on the first call (count 1), which reports the press as handled.
                return handled.incrementAndGet() > 0;
            }

            @Override
            public boolean hasBackAction() {
                return true;
            }
        });
        // While the handler reports a back action, removeBackButton does not hide the icon.
        header.addBackButton();
        header.removeBackButton();
        App.idle();
        assertEquals(View.VISIBLE, backIcon.getVisibility());
        click(activity.findViewById(R.id.back_area));
        assertEquals(1, handled.get());
        // The handler used up the press, so the list of four rows is still shown.
        assertEquals(4, ((android.view.ViewGroup) activity.findViewById(R.id.recyclerView)).getChildCount());

        // With no handler set, a tap on the back area goes to the home listener.
        header.setBackHandler(null);
        final AtomicInteger home = new AtomicInteger();
        header.setHomeClickListener(v -> home.incrementAndGet());
        click(activity.findViewById(R.id.back_area));
        assertEquals(1, home.get());
    }

    @Test
    public void landscapeSetsBarHeightTextSizesAndBoldFeedTitle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView feedTitle = activity.findViewById(R.id.description);
        assertFalse(isBold(feedTitle));
        // Adds the landscape qualifier, and configurationChange applies it to the running
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        App.idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // The bar is 48dp, rounded to whole pixels; at density 1 that is 48 px.
        assertEquals(Math.round(48 * density), activity.findViewById(R.id.root).getLayoutParams().height);
        // The 0.5 px tolerance allows for rounding of scaled text sizes.
        assertEquals(16 * density, ((TextView) activity.findViewById(R.id.title)).getTextSize(), 0.5f);
        assertEquals(11 * density, feedTitle.getTextSize(), 0.5f);
        assertTrue(isBold(feedTitle));
    }

    /** Waits up to 5 s for the image loader's thread to hand the bitmap to the main thread. */
    private static Bitmap loadedBitmap(ImageView image) throws InterruptedException {
        // Each pass sleeps and then runs the main looper, because the bitmap is set on the main
        // thread.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            App.idle();
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static boolean isBold(TextView view) {
        // Bold can come from either fake-bold paint or the typeface style bit, so both are
        // checked.
        return view.getPaint().isFakeBoldText() || (view.getTypefaceStyle() & Typeface.BOLD) != 0;
    }
}
