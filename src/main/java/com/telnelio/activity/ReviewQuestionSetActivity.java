/*
 * Shows the results of a question set in a single fragment and sends the user to a course view
 * when they leave. onCreate checks the launch extras, keeps the parent id, and adds the fragment
 * with all the extras as its arguments. The back key and the up button both use that parent id to
 * navigate onward through WorkflowManager.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.ReviewQuestionSetFragment;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.Constants;

public class ReviewQuestionSetActivity extends SherlockBaseActivity
{
    /**
     * Parent id from the extras. It is set only when every required extra is present, and
     * doBackAction passes it to onCourseSelected.
     */
    private String mParentId;

    @Override
    public String getScreenTag()
    {
        return "QuestionSetResults";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_question_set);

        getSupportActionBar().setTitle(R.string.title_review_set);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // finish() does not return, so each branch is arranged to skip the rest of setup once the
        // screen is ending.
        if (intent == null)
        {
            finish();
        }
        else
        {
            Bundle extras = intent.getExtras();

            // without an assignment and a parent id there is nothing to show
            if (extras == null)
            {
                finish();
            }
            else if (extras.getString("EXTRA_ASSIGNMENT_ID") == null)
            {
                finish();
            }
            else if (extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null)
            {
                finish();
            }
            else
            {
                mParentId = extras.getString("EXTRA_CURRICULUM_PARENT_ID");

                FragmentManager fm = getSupportFragmentManager();
                // After recreation the fragment manager restores the fragment under its tag. A new
                // one is added only when none is found; otherwise each recreation would stack
                // another copy in fragment_container.
                ReviewQuestionSetFragment existingFragment = (ReviewQuestionSetFragment) fm.findFragmentByTag(ReviewQuestionSetFragment.TAG);
                if (existingFragment == null)
                {
                    ReviewQuestionSetFragment newFragment = new ReviewQuestionSetFragment();
                    newFragment.setArguments(extras);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, newFragment, ReviewQuestionSetFragment.TAG);
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.activity_settings_only, menu);

        MenuItem item = menu.findItem(R.id.feedbackButton);
        // The feedback button is shown only when Constants.hasFeedback allows it for this context.
        item.setVisible(Constants.hasFeedback(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        // The up button is handled like the back key, and any other item goes to the superclass.
        if(item.getItemId() == android.R.id.home)
        {
            doBackAction();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    @Override
    public void onBackPressed()
    {
        doBackAction();
    }

    /**
     * The back key and the up button both come here. Instead of popping the task stack, this
     * navigates to the course for mParentId and then finishes this screen.
     */
    private void doBackAction()
    {
        WorkflowManager wm = new WorkflowManager(this);
        NavigationResult nr = wm.onCourseSelected(mParentId, true);
        nr.navigate(this);

        finish();
    }
}
