/*
 * Shows one chapter's header and its list of modules, all read from local data managers, and lets
 * the user open a module or delete downloaded ones. The course, curriculum and chapter keys come
 * from the fragment arguments in onCreate and must be set before onActivityCreated reads the
 * header and then the modules. Tapping a row opens module info and finishes the host activity. If
 * any module is downloaded, long press starts a multi-select action mode whose delete item asks
 * for confirmation. It then removes the selected modules' files and reloads the list. A one-time
 * help overlay is shown the first time deletable modules appear.
 */
package com.telnelio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.adapter.AssignmentAdapter;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.StringUtils;

import java.util.ArrayList;

public class ModulesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

   public static final String TAG = "ModulesFragment";

   /**
    * Keys read once from the arguments; they are passed to the data managers, the module-info
    * intent and each module deletion.
    */
   private String mCurriculumKey;
   private String mChapterKey;
   private String mCourseKey;

   private AssignmentAdapter mAdapter;
   private ActionMode mActionMode;
   private ListView mListView;
   private TextView mCurriculumTitle;
   private TextView mCurriculumDescription;
   private ImageView mExpandIcon;
   private LinearLayout mParentLayout;
   /**
    * True while the chapter description is shown; only the header click handler flips it.
    */
   private boolean mExpanded = false;
   private Button mNoModulesButton;
   private TextView mNoModulesTV;
   private View mNoModulesLL;

   /**
    * Replaced as a whole by each getModules call, so it may become null if the manager returns
    * null.
    */
   private ArrayList<DisplayAssignmentResource> mAssignments = new ArrayList<DisplayAssignmentResource>();

   private SwipeRefreshLayout mSwipeLayout;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
      mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
      mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View fragmentView = inflater.inflate(R.layout.fragment_modules, container, false);
      mCurriculumTitle = (TextView) fragmentView.findViewById(R.id.curriculum_title);
      mCurriculumDescription = (TextView) fragmentView.findViewById(R.id.curriculum_description);
      // Lets a long description scroll inside its own TextView.
      mCurriculumDescription.setMovementMethod(new ScrollingMovementMethod());
      mExpandIcon = (ImageView) fragmentView.findViewById(R.id.arrow);
      mParentLayout = (LinearLayout) fragmentView.findViewById(R.id.chapter_layout);

      mSwipeLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);

      // On refresh only the list animation is turned off
      mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override public void onRefresh() {
            // Refresh only switches off the adapter's row animation and reloads nothing; the pull
            // gesture itself is disabled right after setup.
            AssignmentAdapter adapter = (AssignmentAdapter) mListView.getAdapter();
            adapter.setMustAnimate(false);
         }
      });

      mSwipeLayout.setColorSchemeResources(
              android.R.color.holo_blue_bright, android.R.color.holo_green_light,
              android.R.color.holo_orange_light, android.R.color.holo_red_light
      );
      // Disables the pull gesture; the layout is still shown or hidden as the list's container by
      // getModules.
      mSwipeLayout.setEnabled(false);

      mListView = (ListView) fragmentView.findViewById(R.id.pull_refresh_list);
      mAdapter = new AssignmentAdapter(mContext);
      mListView.setAdapter(mAdapter);
      // This listener is used only when the choice mode is CHOICE_MODE_MULTIPLE_MODAL, which
      // getModules sets only if at least one module is downloaded.
      mListView.setMultiChoiceModeListener(new ModuleMultiChoiceModeListener());

      mNoModulesButton = (Button) fragmentView.findViewById(R.id.noModulesBtn);

      mNoModulesButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });

      mNoModulesLL = fragmentView.findViewById(R.id.noModulesLL);
      // The empty-state block stays hidden until getModules finds no assignments.
      mNoModulesLL.setVisibility(View.GONE);
      mNoModulesTV = (TextView) fragmentView.findViewById(R.id.noModulesTV);

      mNoModulesButton.setVisibility(View.GONE);

      return fragmentView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Header first, then the list; both need the views bound in onCreateView and the keys from
      // onCreate, and row clicks are handled only after the list is filled.
      getCurriculum();
      getModules();
      mListView.setOnItemClickListener(this);
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      // While the action mode is active, taps toggle selection through the multi-choice listener,
      // so they must not open a module.
      if (mActionMode == null) {
         // Depends on the adapter storing an AssignmentViewHolder as each row view's tag.
         AssignmentAdapter.AssignmentViewHolder holder =
              (AssignmentAdapter.AssignmentViewHolder) view.getTag();
         String assignmentKey = holder.getAssignmentKey();
         String moduleKey = holder.getModuleKey();
         // Rows without an assignment key ignore the tap.
         if (assignmentKey != null) {
            Intent moduleInfo = IntentFactory
                 .getInstance()
                 .getModuleInfoIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey,
                                      moduleKey, assignmentKey);
            startActivity(moduleInfo);
            // Finishing the host activity means Back from module info does not return to this
            // list.
            getActivity().finish();
         }
      }
   }

   /**
    * Reads the chapter by course and chapter key and sets its title. The description toggle is set
    * up only when the stripped description is non-empty and differs from the name; otherwise the
    * description and arrow are hidden.
    */
   public void getCurriculum() {
      DisplayCurriculumManager curriculumManager = new DisplayCurriculumManager(mContext);
      DisplayCurriculumResource chapter =
           curriculumManager.read(mCourseKey, mChapterKey);
      // The font is loaded from assets again on each call.
      Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");

      mCurriculumTitle.setText(chapter.getName());
      mCurriculumTitle.setTypeface(tf);

      // HTML is stripped before the checks, so a description that reduces to the chapter name
      // counts as redundant and is not offered.
      final String description = StringUtils.stripHtml(chapter.getDescriptionRc());
      if (!StringUtils.isNullOrEmpty(description) && !chapter.getName().equals(description)) {
         mCurriculumDescription.setTypeface(tf);
         // The runnable is queued on the view's UI thread, so the header click handler is
         // installed only after the current work finishes.
         mCurriculumDescription.post(new Runnable() {
            public void run() {
               mCurriculumDescription.invalidate();
               mParentLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Toggles the description. Collapsing fades it out and hides it. Expanding
                     // sets the text, shows it and fades it in. Both paths switch off adapter
                     // animation before the layout changes.
                     if (mExpanded) {
                        AssignmentAdapter adapter = (AssignmentAdapter) mListView.getAdapter();
                        adapter.setMustAnimate(false);
                        mExpanded = false;

                        Animation animFadeout = AnimationUtils.loadAnimation(mContext, R.anim.fadeout);
                        mCurriculumDescription.startAnimation(animFadeout);
                        mCurriculumDescription.setVisibility(View.GONE);

                        mExpandIcon.setImageResource(R.drawable.icon_exapand);
                     } else {
                        AssignmentAdapter adapter = (AssignmentAdapter) mListView.getAdapter();
                        adapter.setMustAnimate(false);
                        mExpanded = true;
                        mCurriculumDescription.setText(description);
                        mCurriculumDescription.setVisibility(View.VISIBLE);

                        Animation animFadein = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                        mCurriculumDescription.startAnimation(animFadein);

                        mExpandIcon.setImageResource(R.drawable.icon_collapse);
                     }
                  }
               });
            }
         });
      } else {
         mCurriculumDescription.setVisibility(View.GONE);
         // INVISIBLE rather than GONE keeps the arrow's space, so the title's position does not
         // shift.
         mExpandIcon.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Method for getting all modules of the chapter and showing them or the empty message
    */
   private void getModules() {
      DisplayAssignmentManager displayAssignmentManager =
           new DisplayAssignmentManager(mContext);
      // Returns the chapter's assignments for this course; the result replaces the whole previous
      // list.
      mAssignments = displayAssignmentManager.readAllByParent(mChapterKey, mCourseKey);

      // A null result and an empty list both lead to the empty-state message.
      if (mAssignments != null && !mAssignments.isEmpty()) {
         mSwipeLayout.setVisibility(View.VISIBLE);
         mNoModulesLL.setVisibility(View.GONE);
         mAdapter.setAssignments(mAssignments);
         // Downloaded modules can be selected with a long press and deleted
         boolean downloaded = hasDownloadedModules(mAssignments);
         // Without any downloaded module the choice mode is CHOICE_MODE_NONE, so a long press
         // selects nothing.
         mListView.setChoiceMode(downloaded ? ListView.CHOICE_MODE_MULTIPLE_MODAL : ListView.CHOICE_MODE_NONE);
         // The preference is cleared right after showing. Because getModules runs again after each
         // deletion, the overlay does not reappear.
         if (downloaded && Preferences.isDeleteOverlay(mContext)) {
            showDeleteOverlay();
            Preferences.setDeleteOverlay(mContext, false);
         }
      } else {

         mSwipeLayout.setVisibility(View.GONE);
         mNoModulesLL.setVisibility(View.VISIBLE);
         // The message is HTML; LinkMovementMethod makes its links tappable.
         mNoModulesTV.setText(Html.fromHtml(getString(R.string.NoModulesMessageText)));
         mNoModulesTV.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   /**
    * Method for checking if there are any downloaded modules
    */
   public boolean hasDownloadedModules(ArrayList<DisplayAssignmentResource> assignments) {
      // Returns true at the first downloaded module; an empty list gives false.
      for (DisplayAssignmentResource resource : assignments) {
         if (resource.getModule().isDownloaded()) {
            return true;
         }
      }
      return false;
   }

   /**
    * handles the multichoicedeleteclick
    */
   private class ModuleMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         MenuInflater inflater = mode.getMenuInflater();
         // Inflates the delete menu; returning true lets the action mode start.
         inflater.inflate(R.menu.activity_modules, menu);

         return true;
      }

      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                            boolean checked) {
         AssignmentAdapter adapter = (AssignmentAdapter) mListView.getAdapter();
         adapter.setMustAnimate(false);
         // The title shows the list's checked count, e.g. three checked rows give "3 " plus the
         // selected label. toggleSelection then mirrors the check in the adapter's selection,
         // which deleteSelectedModules reads.
         mode.setTitle(mListView.getCheckedItemCount() + " " +
                       getResources().getString(R.string.module_selected));
         mAdapter.toggleSelection(position);
      }

      @Override
      public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
         // Only the delete item is handled; every click returns true, marking it consumed.
         switch (item.getItemId()) {
            case R.id.menu_delete:
               AssignmentAdapter adapter = (AssignmentAdapter) mListView.getAdapter();
               adapter.setMustAnimate(false);

               AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
               builder.setTitle(R.string.alert_delete_title);
               builder.setMessage(R.string.module_delete_message);
               builder.setPositiveButton(R.string.yes,
                                         new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                               // Deleting must come before mode.finish, because
                                               // finishing calls onDestroyActionMode, which clears
                                               // the adapter selection that deleteSelectedModules
                                               // reads.
                                               deleteSelectedModules();
                                               mode.finish();
                                            }
                                         }
               );
               builder.setNegativeButton(R.string.no,
                                         new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                               // Declining only ends the mode, which clears the
                                               // selection.
                                               mode.finish();
                                            }
                                         }
               );
               builder.show();
               break;
            default:
               break;
         }
         return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
         // Runs however the mode ends, so the adapter's selection never outlives the action mode.
         mAdapter.removeSelection();
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
         // False reports that the menu was not changed.
         return false;
      }

   }

   /**
    * Deletes selected Modules
    */
   private void deleteSelectedModules() {
      // Keys are list positions, e.g. selected rows 0 and 4 give size 2, and the loop deletes the
      // items at positions 0 and 4. Each key is used whatever its stored value is.
      SparseBooleanArray selected = mAdapter.getSelectedIds();
      if (selected != null) {
         int size = selected.size();
         for (int i = 0; i < size; i++) {
            DisplayAssignmentResource resource =
                 (DisplayAssignmentResource) mAdapter.getItem(selected.keyAt(i));
            FileUtils.deleteModule(mContext,
                                   mCurriculumKey,
                                   resource,
                                   mCourseKey);
         }
         // Reloads the list after deletion, which also recomputes the choice mode and may switch
         // to the empty state.
         getModules();
      }
   }

   /**
    * Method for showing the delete overlay
    */
   public void showDeleteOverlay() {
      // Builds a borderless, untitled dialog with a transparent window and the edo font. It does
      // not touch the preference; the caller clears the flag.
      final Dialog overlayDelete = new Dialog(mContext, R.style.CustomDialog);
      overlayDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
      overlayDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Cancelable, so Back or an outside tap also closes it, as well as Got it.
      overlayDelete.setCancelable(true);
      overlayDelete.setContentView(R.layout.dialog_fragment_overlay_delete);

      Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edo.ttf");

      TextView title = (TextView) overlayDelete.findViewById(R.id.delete_overlay_title_text);
      TextView content = (TextView) overlayDelete.findViewById(R.id.delete_overlay_description_text);
      title.setTypeface(tf);
      content.setTypeface(tf);
      Button gotitBtn = (Button) overlayDelete.findViewById(R.id.overlay_delete_module_got_it);
      gotitBtn.setTypeface(tf);

      gotitBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            overlayDelete.dismiss();
         }
      });
      overlayDelete.show();
   }
}
