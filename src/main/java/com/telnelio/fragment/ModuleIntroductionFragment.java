/*
 * Shows a module's introduction HTML in a WebView once per module, then continues into learning.
 * onCreate copies the keys from mArguments, and onCreateView inflates the layout and wires the
 * continue button. onActivityCreated runs after both; it loads the published curriculum and then
 * either finishes the activity or renders the page. A per-module seen flag in Preferences is read
 * there and set on continue, so a later visit finishes at once.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telnelio.R;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.Preferences;

import java.net.MalformedURLException;
import java.net.URL;

public class ModuleIntroductionFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG =  "ModuleIntroductionFragment";

    private String mCourseKey;
    private String mCurriculumKey;
    private String mModuleKey;
    private String mChapterKey;
    private String mAssignmentKey;
    /**
     * The round id; getLong yields 0 when the argument is absent.
     */
    private long mRoundId;
    /**
     * The seen flag is read in onActivityCreated, and onClick uses it to avoid writing the
     * preference a second time.
     */
    private boolean mModuleIntroStatus;

    private WebView mWebView;

    private View moduleintroview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        moduleintroview = inflater.inflate(R.layout.fragment_module_introduction, container, false);

        mWebView = (WebView) moduleintroview.findViewById(R.id.module_introduction);
        moduleintroview.findViewById(R.id.continue_assignment).setOnClickListener(this);

        return moduleintroview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Looks up the curriculum record by course key and module key; the record supplies the
        // introduction text.
        PublishedCurriculumResource publishedCurriculum = new PublishedCurriculumManager(mContext).read(mCourseKey, mModuleKey);
        String introductionHtml = publishedCurriculum.getIntroductionParsed(mContext);
        mModuleIntroStatus = Preferences.getModuleIntroStatus(mContext, mModuleKey);

        //Skip this page when the module introduction was already seen or is missing.
        if (mModuleIntroStatus || introductionHtml.equals("null"))
        {
            // Finishing here leaves the WebView unconfigured and empty for this visit.
            getActivity().finish();
        }
        else
        {
            // JavaScript, automatic window opening and file access are enabled, which lets the
            // page run scripts and load files relative to the module's resource directory given as
            // its base URL below.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.getSettings().setAllowFileAccess(true);
            // A transparent background lets the layout behind the page show through.
            mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

            try
            {
                // Wraps the introduction in the shared HTML header before it is loaded.
                introductionHtml = HtmlUtil.addHtmlHeader(mContext, introductionHtml);
                // Turns the module's local resource directory into a file URL, so relative links
                // in the HTML resolve against it.
                URL base = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL();
                mWebView.loadDataWithBaseURL(base.toString(), introductionHtml, "text/html", "UTF-8", null);
            }
            catch (MalformedURLException me)
            {

            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if( view.getId() == R.id.continue_assignment)
        {
            // The flag is stored only on the first pass. Once set, the next visit to this module
            // skips the introduction.
            if (!mModuleIntroStatus)
            {
                Preferences.setModuleIntroStatus(mContext, mModuleKey, true);
            }
            // Hands the position to the workflow for the learn step, then closes this screen.
            new WorkflowManager(mContext).onLearnClicked(mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId).navigate(mContext);
            getActivity().finish();
        }
    }
}
