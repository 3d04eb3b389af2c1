/*
 * Robolectric tests of a forum module against a local stub forum server: the topic list, a topic's
 * posts and Back, editing a topic title, and reporting and confirming a post. Before each test,
 * AsyncTask work is made to run inline, and a Forum module whose JSON Url points at the started
 * server is inserted and opened in a visible main activity; after each test the server stops.
 * Helpers open the first topic, pick an entry from a post's long-press menu and return the dialog
 * it shows, or submit text through such a dialog. Each idles the main looper so loads and
 * transactions complete before assertions.
 */
package com.wellaren.fragment.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import com.afollestad.materialdialogs.MaterialDialog;
import stubs.forumserver.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * This one server is started in setup, stopped after each test, and read back for the titles,
     * reports and confirmations it received.
     */
    private final ForumServer server = new ForumServer();
    private MainActivity activity;

    @Before
    public void openForumModule() throws Exception {
        // Running AsyncTask bodies on the calling thread lets forum loads finish within idle()
        // instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        Module module = new Module();
        module.setType("Forum");
        module.setName("Fans");
        // server.start() returns the base address, and a trailing slash is added to form the
        // module's Url.
        module.setJsonData("{\"Url\":\"" + server.start() + "/\"}");
        app.database.insertModule(module);

        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.openModule(module.getType(), module.getModuleId(), module.getGuid(), true, false);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ForumThreadItemFragment openFirstTopic() {
        RecyclerView topics = activity.findViewById(R.id.forum_recycler);
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The thread fragment is a tagged child of whichever fragment fills the main content
        // frame.
        return (ForumThreadItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                .getChildFragmentManager().findFragmentByTag("ForumThreadItemFragment");
    }

    @SuppressWarnings("unchecked")
    private <D extends Dialog> D chooseFromItemMenu(ForumThreadItemFragment thread, int itemId) {
        thread.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item rather than clicking the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
        return (D) ShadowDialog.getLatestDialog();
    }

    private void submit(MaterialDialog dialog, String text) {
        ((EditText) dialog.getCustomView().findViewById(R.id.text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsTheForumTopicsAndATopicShowsItsPosts() {
        RecyclerView topics = activity.findViewById(R.id.forum_recycler);
        // The stub server is expected to return two topics.
        assertEquals(2, topics.getAdapter().getItemCount());
        TextView firstTitle = topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.forum_item_title);
        assertEquals("Welcome to the fans forum", firstTitle.getText().toString());

        ForumThreadItemFragment thread = openFirstTopic();
        assertEquals("Welcome to the fans forum", thread.titleView.getText().toString());
        assertEquals(2, thread.recyclerView.getAdapter().getItemCount());

        // Back returns to the topics
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ForumTopicRootFragment);
        assertFalse(thread.isAdded());
    }

    @Test
    public void editTitleNeedsTextAndChangesTheTitleOnTheForum() {
        ForumThreadItemFragment thread = openFirstTopic();
        MaterialDialog dialog = chooseFromItemMenu(thread, R.id.forum_edit_title);
        EditText field = dialog.getCustomView().findViewById(R.id.text);
        assertEquals("Welcome to the fans forum", field.getText().toString());

        // Whitespace only counts as empty: the field shows the required error and the dialog stays
        // open.
        submit(dialog, "  ");
        assertEquals(activity.getString(R.string.required), field.getError().toString());
        assertTrue(dialog.isShowing());

        submit(dialog, "Welcome, fans");
        // The new title reaches both the server's topic and the thread's title view.
        assertEquals("Welcome, fans", server.topics.get("/topics/1").title);
        assertEquals("Welcome, fans", thread.titleView.getText().toString());
    }

    @Test
    public void reportAndConfirmReachTheForum() {
        ForumThreadItemFragment thread = openFirstTopic();
        submit(chooseFromItemMenu(thread, R.id.forum_report), "spam");
        // The report text is recorded under the first post's path on the server.
        assertEquals(Collections.singletonList("spam"), server.reports.get("/topics/1/posts/1"));

        AlertDialog confirm = chooseFromItemMenu(thread, R.id.forum_confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(server.topics.get("/topics/1").confirmed);
        // Both the server and the fragment's own topic are marked confirmed.
        assertTrue(thread.topic.confirmed);
    }
}
