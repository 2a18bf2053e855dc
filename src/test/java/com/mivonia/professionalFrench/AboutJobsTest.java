/*
 * Drives the drawer's news, settings, About, FAQ and report screens of a freshly started
 * HomeActivity under Robolectric. It checks what each screen leaves behind: the URL its WebView
 * loaded, the toolbar title, stored preferences, confirmation dialogs and the intents handed to
 * other activities. Every test begins from setUp, which installs the content pack and then starts
 * home, and tearDown undoes the one piece of static state a test changes. Two helpers replace
 * gestures the test host can't make: tapLink passes a link straight to the view's link handler,
 * and askForOnlineImagesAndLeave answers the image-mode request from a one-shot local socket, only
 * after the settings screen has been left.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.clickLatestDialog;
import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.dialogMessage;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.about.ContributorsWebView;
import com.mivonia.professionalFrench.ui.about.FAQFragment;
import com.mivonia.professionalFrench.ui.about.ReportProblemFragment;
import com.mivonia.professionalFrench.ui.about.TermsFragment;
import com.mivonia.professionalFrench.ui.helpGuide.FeatureGuideActivity;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.settings.SettingFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TextViewLinkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/** Jobs 26-30 (news, settings, About, FAQ, report a problem), each from HomeActivity on the stand-in's content. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    /**
     * The application context: the content pack is installed against it, and it supplies the
     * strings that the expected titles are compared with.
     */
    private Context context;
    /**
     * Preferences that the screens write; the assertions read them back by key.
     */
    private StorageUtil store;
    /**
     * A home activity started anew for each test, always after the content is on disk.
     */
    private HomeActivity activity;

    /**
     * Content is installed before startHome. As the first download test in ContentJobsTest shows,
     * a home activity with no content starts the download screen instead of opening on the
     * content.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContentTestSupport.installContent(context);
        store = StorageUtil.getInstance(context);
        activity = startHome();
    }

    /**
     * AppCompatDelegate's default night mode is static for the whole process. The dark-mode test
     * sets it to yes, so it is put back here, or later tests would start dark.
     */
    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * The URL is matched only by its path tail and query, in percent-encoded form, so the host
     * part is not pinned. The toolbar takes the news title, and the page shows the mIvLcAbout
     * view.
     */
    @Test
    public void newsOpensTheNewsPage() {
        drawer(activity, R.id.nav_news);
        ContributorsWebView page = (ContributorsWebView) current(activity);
        WebView web = page.getView().findViewById(R.id.wvFcwWebVw);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("actualit%C3%A9s-et-commentaires?media=hybrid&client=vin"));
        assertEquals(context.getString(R.string.news_commentary), text(activity, R.id.toolbartext));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.mIvLcAbout).getVisibility());
    }

    /**
     * The pearl flag starts unset, which reads false, and the first click turns it on without
     * asking. Turning it off shows a dialog whose two buttons lead to opposite results for both
     * the stored flag and the switch.
     */
    @Test
    public void settingsSwitchThePearlAndDarkMode() {
        drawer(activity, R.id.nav_contentSettings);
        assertFalse(store.getBoolean("show_pearl_of_the_day"));
        Checkable pearl = current(activity).getView().findViewById(R.id.switch_pearl_setting);
        ((View) pearl).performClick();
        assertTrue(store.getBoolean("show_pearl_of_the_day"));
        // Off asks first: "Oui" keeps the pearl on, "Jamais" turns it off.
        ((View) pearl).performClick();
        // The positive answer undoes the click: the flag stays true and the switch is checked
        // again, even though the click had just unchecked it.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getBoolean("show_pearl_of_the_day"));
        assertTrue(pearl.isChecked());
        ((View) pearl).performClick();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(store.getBoolean("show_pearl_of_the_day"));
        assertFalse(pearl.isChecked());

        // (AppCompat then recreates the activity, which the test host can't follow; no idle here.)
        current(activity).getView().findViewById(R.id.switch_darkmode_setting).performClick();
        // Dark mode is checked both in the preference and in AppCompat's static default; tearDown
        // resets the latter.
        assertTrue(store.getBoolean("dark_mode"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * A process restart is imitated in three steps: AppCompat's static list of live delegates is
     * emptied, dark_mode is stored, and the application's onCreate runs again before a new home
     * starts. The result is read from the configuration's night bits and from darktheme.js under
     * the files directory.
     */
    @Test
    public void theStoredDarkModeHoldsWhenTheAppStartsAgain() throws ReflectiveOperationException {
        // The script is compared as a whole text, trailing newline included, so any change to its
        // exact wording breaks the expectation.
        File script = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/customscript/darktheme.js");
        // This test's start had dark mode off: light.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Before the restart the script holds false, matching the light start checked just above.
        assertEquals("var isDarkTheme = false;\n", ContentTestSupport.read(script));

        // A new process: no activity of the last one is left for AppCompat to recreate.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, hence setAccessible here and get(null) below. Once the
        // collection is empty, no active delegate is left for a later night-mode change to
        // recreate.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The flag is stored before onCreate runs again, since that run is expected to turn the
        // stored flag into the night mode and the script.
        store.setBoolean("dark_mode", true);
        ((ProfessionalApplication) context).onCreate();
        HomeActivity started = startHome();
        // Only the night bits are compared. Masking uiMode with UI_MODE_NIGHT_MASK drops the
        // screen-type bits held in the same int.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, started.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("var isDarkTheme = true;\n", ContentTestSupport.read(script));
    }

    @Test
    public void settingsSwitchTheImageMode() throws IOException {
        // The images folder sits under a literal "~" directory of the content root. The installed
        // pack starts with that folder present and the mode set to ImagesOnDevice.
        File images = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/~/media/manual/professional/images");
        assertTrue(images.isDirectory());
        assertEquals("ImagesOnDevice", store.getString("ImageDefault"));
        drawer(activity, R.id.nav_contentSettings);
        SettingFragment settings = (SettingFragment) current(activity);

        // On the device -> online: setuseroption on the stand-in, then the images go.
        settings.getView().findViewById(R.id.set_image_download).performClick();
        assertEquals(context.getString(R.string.image_online_Info_txt), dialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // waitFor polls, because the mode changes only after the request is answered, not during
        // the click.
        ContentTestSupport.waitFor(() -> store.getString("ImageDefault").equals("ImagesOnline"));
        assertFalse(images.exists());

        // Online -> on the device: the download screen fetches them again.
        settings.getView().findViewById(R.id.set_image_download).performClick();
        assertEquals(context.getString(R.string.image_on_device_info_txt), dialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Until the download screen runs, the mode reads ImagesFigureOnly rather than
        // ImagesOnDevice, and ContentSettings is set.
        assertEquals("ImagesFigureOnly", store.getString("ImageDefault"));
        assertTrue(store.getBoolean("ContentSettings"));

        // Left before the server answers: a failed request is still reported, and a successful
        // one still completes the switch.
        HomeActivity again = startHome();
        // An empty answer writes nothing before the socket closes, so the request fails and the
        // failure toast is what the test waits for. The mode stays ImagesFigureOnly from the step
        // before.
        askForOnlineImagesAndLeave(again, "");
        ContentTestSupport.waitFor(() -> "We could not process your request now.\n Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ImagesFigureOnly", store.getString("ImageDefault"));
        // A minimal HTTP reply: a status line, a JSON content type, a length of 4 matching the
        // body true, and the blank line that ends the head.
        askForOnlineImagesAndLeave(again, "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 4\r\n\r\ntrue");
        // ContentSettings turning false marks the switch as finished; only after that are the mode
        // and images_downloaded_setting checked.
        ContentTestSupport.waitFor(() -> !store.getBoolean("ContentSettings"));
        assertEquals("ImagesOnline", store.getString("ImageDefault"));
        assertFalse(store.getBoolean("images_downloaded_setting"));
    }

    /**
     * The About page, its Terms link with Previous and Next, the editorial-board web page and the
     * external site are walked in one sequence. The same AboutHomeFragment instance is clicked
     * again after each return.
     */
    @Test
    public void aboutShowsAboutHtmlAndOpensTermsAndAWebPage() {
        drawer(activity, R.id.nav_about);
        AboutHomeFragment about = (AboutHomeFragment) current(activity);
        WebView web = about.getView().findViewById(R.id.webAboutContent);
        String aboutHtml = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/about.html").getAbsolutePath();
        assertTrue(new File(aboutHtml).exists());
        // The page is loaded straight from the files directory with the file scheme, so the whole
        // expected URL is built from the absolute path.
        assertEquals("file://" + aboutHtml, shadowOf(web).getLastLoadedUrl());

        about.getView().findViewById(R.id.tvFaTermsofuse).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof TermsFragment);
        assertEquals(context.getString(R.string.terms_of_use), text(activity, R.id.toolbartext));
        assertTrue(text(activity, R.id.tvTermsContent).contains("Responsabilité"));
        // Previous goes back to About, and the toolbar takes the About title again.
        current(activity).getView().findViewById(R.id.mIvBmbPrevious).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof AboutHomeFragment);
        assertEquals(context.getString(R.string.about_the_merck_manuals), text(activity, R.id.toolbartext));
        // Next reopens the page last chosen.
        about.getView().findViewById(R.id.mIvBmbNext).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof TermsFragment);
        // Back, unlike Previous, is pressed on the activity. idle lets the fragment pop finish
        // before the next click.
        activity.onBackPressed();
        idle(activity);

        about.getView().findViewById(R.id.tvFaEditorialBoard).performClick();
        idle(activity);
        WebView board = current(activity).getView().findViewById(R.id.wvFcwWebVw);
        // The web page's URL is compared in full, query included.
        assertEquals("https://manuals.example/fr/professional/resourcespages/editorial-board-and-reviewers?media=hybrid&client=vin",
                shadowOf(board).getLastLoadedUrl());
        assertEquals(context.getString(R.string.editorial_board), text(activity, R.id.toolbartext));
        activity.onBackPressed();
        idle(activity);

        about.getView().findViewById(R.id.mLLFaVisit).performClick();
        // The site is opened only once the dialog is confirmed, so the intent is read after the
        // positive click.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://manuals.example/fr/professional", site.getDataString());
    }

    @Test
    public void aWebPageOfAboutNeedsAConnectionButALocalPageDoesNot() {
        drawer(activity, R.id.nav_about);
        // A null active network makes the device look offline for the rest of this test, including
        // the local page opened next.
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        current(activity).getView().findViewById(R.id.tvFaHistory).performClick();
        idle(activity);
        View page = current(activity).getView();
        // The remote page shows the error view and never loads anything, so the WebView's last URL
        // stays null.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mErrorPage).getVisibility());
        assertNull(shadowOf((WebView) page.findViewById(R.id.wvFcwWebVw)).getLastLoadedUrl());
        activity.onBackPressed();
        idle(activity);
        current(activity).getView().findViewById(R.id.tvFaDisclaimer).performClick();
        idle(activity);
        WebView local = current(activity).getView().findViewById(R.id.wvFcwWebVw);
        // The disclaimer is a local file, so it loads with no connection.
        assertTrue(shadowOf(local).getLastLoadedUrl().endsWith("/MSDProfessionalFR/disclaimer.html"));
        // A link to a section of a topic opens that topic.
        String section = "file://" + new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/t120101.html").getAbsolutePath() + "#sec";
        // The WebViewClient is called directly with a file URL that carries a #sec fragment. The
        // topic opened must be named by the file name, without .html and without the fragment.
        shadowOf(local).getWebViewClient().shouldOverrideUrlLoading(local, section);
        idle(activity);
        assertEquals("t120101", current(activity).getArguments().getString("topicId"));
    }

    /**
     * The App_Tour link starts FeatureGuideActivity with FromPage set to FAQ. Pressing Next once
     * per title walks every page, and the guide then finishes without starting anything, which
     * returns the user to the FAQ.
     */
    @Test
    public void theFaqOpensTheTourWhichReturnsToTheFaq() {
        drawer(activity, R.id.nav_aboutFAQ);
        assertTrue(current(activity) instanceof FAQFragment);
        assertEquals(context.getString(R.string.faq), text(activity, R.id.toolbartext));
        tapLink(current(activity).getView().findViewById(R.id.mTvAppTour), "App_Tour");
        Intent tour = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatureGuideActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("FAQ", tour.getStringExtra("FromPage"));
        // Empties home's queue of started intents, since getNextStartedActivity only removes them
        // one at a time.
        shadowOf(activity).clearNextStartedActivities();

        FeatureGuideActivity guide = Robolectric.buildActivity(FeatureGuideActivity.class, tour).setup().get();
        String[] titles = context.getResources().getStringArray(R.array.guide_titles);
        // Each page's title is checked before its Next press, so the press after the last title is
        // the one that must finish the guide.
        for (String title : titles) {
            assertEquals(title, text(guide, R.id.tvGuideTitle));
            guide.findViewById(R.id.btnGuideNext).performClick();
        }
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /**
     * Group 6 is zero-based, so it is the seventh question; its answer holds the contact link. The
     * link asks for confirmation first, then sends ACTION_SEND with the address as a one-element
     * EXTRA_EMAIL array.
     */
    @Test
    public void theFaqContactLinkStartsAnEmail() {
        drawer(activity, R.id.nav_aboutFAQ);
        tapLink(faqAnswer(6), "mailto:contact@app.example");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void offlineTheFaqContactLinkShowsTheErrorPage() {
        drawer(activity, R.id.nav_aboutFAQ);
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Forgetting earlier dialogs lets the null check below prove that this tap opened none.
        ShadowDialog.reset();
        tapLink(faqAnswer(6), "mailto:contact@app.example");
        assertNull(ShadowDialog.getLatestDialog());
        // Offline, the tap shows the error page with the not-connected text instead of the
        // confirmation dialog.
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.mErrorPage).getVisibility());
        assertEquals(context.getString(R.string.not_connected), text(activity, R.id.errtextview2));
    }

    /**
     * The report page offers two links: a mail link that fills in a subject and a recipient, and
     * an adverse-event web link that opens its page with ACTION_VIEW.
     */
    @Test
    public void reportingAProblemStartsAnEmailAndTheAdverseLinkOpensItsPage() {
        drawer(activity, R.id.nav_about);
        current(activity).getView().findViewById(R.id.tvFaReport).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof ReportProblemFragment);
        assertEquals(context.getString(R.string.report), text(activity, R.id.toolbartext));

        tapLink(current(activity).getView().findViewById(R.id.tvFaReportLink), "help@maker.example");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@maker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // "http" matches by substring, so tapLink picks the last web link on that view.
        tapLink(current(activity).getView().findViewById(R.id.tvFaAdverse), "http");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.fda.gov/Safety/MedWatch/default.htm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // ---- helpers ----

    /**
     * Asks for online images in the settings, through a server that gives its answer (none when
     * empty) only once the settings are left.
     */
    private void askForOnlineImagesAndLeave(HomeActivity home, String answer) throws IOException {
        // The current server property is saved so that finally can restore it, even when an
        // assertion fails.
        String stub = System.getProperty(RetrofitRestClient.SERVER_PROPERTY);
        // Port 0 takes any free port, a backlog of 1 allows the single expected connection, and
        // binding to loopback keeps the socket local.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // After twenty seconds with no connection, accept throws instead of leaving the test
            // waiting for good.
            server.setSoTimeout(20000);
            // The property points at this socket before the click, because the request goes out
            // once the dialog is confirmed.
            System.setProperty(RetrofitRestClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
            drawer(home, R.id.nav_contentSettings);
            current(home).getView().findViewById(R.id.set_image_download).performClick();
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            // Leaving the settings before the connection is accepted is the point of the helper:
            // the answer arrives once SettingFragment is no longer the current screen.
            home.onBackPressed();
            // Runs the back-stack pop now, so the check that follows sees the screen that is left.
            home.getFragmentManager().executePendingTransactions();
            assertFalse(current(home) instanceof SettingFragment);
            // accept blocks until the request connects, so the answer can't reach the client
            // before the settings are gone.
            try (Socket call = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream(), StandardCharsets.US_ASCII));
                // readLine returns an empty string at the blank line that ends the HTTP head; the
                // request body is never read.
                while (!request.readLine().isEmpty()) {
                    // the request's head is read before the answer
                }
                // With an empty answer nothing is written, and closing the socket at the end of
                // the try gives the client a connection closed with no reply.
                call.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
            }
        } finally {
            System.setProperty(RetrofitRestClient.SERVER_PROPERTY, stub);
        }
    }

    /** The answer to a question of the how-to-use list, as its adapter gives it. */
    private TextView faqAnswer(int group) {
        // The list is looked up in the current screen, so the FAQ must already be open.
        ExpandableListView list = current(activity).getView().findViewById(R.id.ELVHowToUse);
        // With a null convertView the adapter builds a fresh view for child 0 of the group,
        // holding the answer text with its links.
        return (TextView) list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    /**
     * The link of the view's text whose address contains href, handed to the view's link handler
     * as a tap on it hands it (where the tap falls needs a real text layout, which the test host's
     * default graphics don't give).
     */
    private void tapLink(TextView view, String href) {
        // The cast expects the text to be Spannable, as text with link spans is.
        Spannable text = (Spannable) view.getText();
        URLSpan link = null;
        // Every URLSpan is visited, and a later match replaces an earlier one, so the last span
        // whose URL contains href is used.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().contains(href)) {
                link = span;
            }
        }
        // The failure message names the href that no link matched.
        assertNotNull("a link to " + href, link);
        ((TextViewLinkHandler) view.getMovementMethod()).onLinkClick(link.getURL());
        // idle runs the work the handler posted, such as dialogs or fragment changes, before the
        // caller checks for it.
        idle(activity);
    }
}
