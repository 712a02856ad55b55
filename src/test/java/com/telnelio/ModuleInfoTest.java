package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.telnelio.R;
import com.telnelio.activity.ModuleWebViewActivity;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.UserAssociationResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.robospice.listeners.CourseCurriculaListener;
import com.telnelio.robospice.listeners.CurriculaListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.CourseCurriculaRequest;
import com.telnelio.robospice.requests.CurriculaRequest;
import com.telnelio.robospice.requests.UserAssociationRequest;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleInfoTest extends AppTest {


    /**
     * Logs alice in, stores the course's curricula, the curriculum and its user associations with
     * the app's requests and listeners, as the browsing screens do, and opens Module Info.
     */
    private static Activity openModuleInfo(String course, String cc, String curriculum, String chapter,
            String module, String assignment) {
        LoginTest.logIn("alice", "alice-pass");
        Activity courses = AppDriver.follow();
        AppDriver.waitFor("the courses", () -> new CourseManager(courses).read(course) != null);
        KFSpiceManager spice = new KFSpiceManager(KFSpiceService.class);
        spice.start(courses);
        int[] done = new int[1];
        spice.execute(new CourseCurriculaRequest(null, courses, course, false),
                new CourseCurriculaListener(courses, course) {
                    public void onRequestFailure(SpiceException e) {
                    }

                    public void onRequestSuccess(CourseCurriculumResourceList r) {
                        super.onRequestSuccess(r);
                        done[0]++;
                    }
                });
        spice.execute(new CurriculaRequest(courses, curriculum, false, false),
                new CurriculaListener(courses, course, curriculum) {
                    public void onRequestFailure(SpiceException e) {
                    }

                    public void onRequestSuccess(PublishedCurriculumResource r) {
                        super.onRequestSuccess(r);
                        done[0]++;
                    }
                });
        spice.execute(new UserAssociationRequest(null, courses, Preferences.getUserKey(courses), cc, false),
                new RequestListener<UserAssociationResource>() {
                    public void onRequestFailure(SpiceException e) {
                    }

                    public void onRequestSuccess(UserAssociationResource r) {
                        r.getDisplayCurriculum().setParentKey(cc);
                        r.getDisplayCurriculum().setCourseKey(course);
                        new DisplayCurriculumManager(courses).deleteAndCreate(r.getDisplayCurriculum());
                        done[0]++;
                    }
                });
        AppDriver.waitFor("the stored curriculum", () -> done[0] == 3);
        spice.shouldStop();
        return AppDriver.start(IntentFactory.getInstance().getModuleInfoIntent(courses, course, curriculum,
                chapter, module, assignment));
    }

    /** Records what the web view is asked to post, as Robolectric's web view loads nothing. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String url;
        static byte[] form;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            form = postData;
        }
    }

    /** Posts the recorded form as the web view would and returns the page. */
    private static String postedPage() throws Exception {
        AppDriver.waitFor("the form post", () -> PostRecordingWebView.url != null);
        HttpURLConnection c = (HttpURLConnection) new URL(PostRecordingWebView.url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(PostRecordingWebView.form);
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheModulesProgressAndExpandsItsDescription() throws Exception {
        Activity info = openModuleInfo("c-cells", "cc-cells", "cur-cells", "ch-structure", "m-cell-parts",
                "a-alice-parts");
        AppDriver.waitFor("the progress", () -> text(info, R.id.total_questions).equals("4"));
        assertTrue(info.findViewById(R.id.module_info_progress).isShown());
        assertEquals("0", text(info, R.id.total_mastered));
        assertEquals("2", text(info, R.id.total_in_progress));
        assertEquals("2", text(info, R.id.total_not_yet_seen));
        assertTrue(info.findViewById(R.id.module_in_progress).isShown());
        View description = info.findViewById(R.id.module_description);
        assertFalse(description.isShown());
        info.findViewById(R.id.module_layout).performClick();
        assertTrue(description.isShown());
        assertEquals("Nucleus, mitochondria, ribosomes and the cell wall.", text(info, R.id.module_description));
        AppDriver.waitFor("the layout", () -> !description.isLayoutRequested());
        AppDriver.screenshot(info, "module-info");
        info.findViewById(R.id.module_layout).performClick();
        assertFalse(description.isShown());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void learnOpensThePlayerPageOfTheModule() throws Exception {
        PostRecordingWebView.url = null;
        Activity info = openModuleInfo("c-cells", "cc-cells", "cur-cells", "ch-structure", "m-cell-parts",
                "a-alice-parts");
        AppDriver.waitFor("the buttons", () -> info.findViewById(R.id.buttons).isShown());
        info.findViewById(R.id.learn_button).performClick();
        assertEquals(ModuleWebViewActivity.class, AppDriver.follow().getClass());
        String page = postedPage();
        assertTrue(page, page.contains("Parts of the Cell [m-cell-parts]"));
        assertTrue(page, page.contains("a-alice-parts: Learning, IN_PROGRESS"));
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void refreshMakesANewAssignmentOnTheServerAndOpensIt() throws Exception {
        PostRecordingWebView.url = null;
        Activity info = openModuleInfo("c-cells", "cc-cells", "cur-cells", "ch-structure", "m-membranes",
                "a-alice-membranes");
        AppDriver.waitFor("the refresh button", () -> info.findViewById(R.id.buttons).isShown()
                && info.findViewById(R.id.refresh_button).isEnabled());
        info.findViewById(R.id.refresh_button).performClick();
        Activity player = AppDriver.follow();
        String key = player.getIntent().getStringExtra("EXTRA_ASSIGNMENT_KEY");
        assertNotEquals("a-alice-membranes", key);
        String page = postedPage();
        assertTrue(page, page.contains(key + ": Refresher, IN_PROGRESS, 0 of 3 mastered"));
    }

    @Test
    public void completedAssessmentShowsItsReview() throws Exception {
        Activity info = openModuleInfo("c-earth", "cc-earth-weather", "cur-weather", "ch-atmosphere",
                "m-climate-check", "a-alice-climate");
        AppDriver.waitFor("the review", () -> info.findViewById(R.id.assessment_chart) != null
                && info.findViewById(R.id.assessment_chart).isShown());
        AppDriver.waitFor("the score", () -> text(info, R.id.title_text).equals("67% Correct"));
        assertFalse(info.findViewById(R.id.learn_button).isShown());
        assertTrue(info.findViewById(R.id.assessment_completed).isShown());
        AppDriver.screenshot(info, "assessment-review");
    }
}
