/*
 * Drives the audit screen end to end under Robolectric and checks the answer rules of the audit
 * view models directly. The screen tests start logged in, open the audit screen from the drawer,
 * act on its list rows and menu items, then read back what was stored under the audit type. The
 * model tests fetch the seeded questions, build an AuditViewModel, change its answers and save it,
 * using AppDriver.idle() to let the queued callbacks run. The seed data holds two audits and four
 * questions whose ids count upward from 1101.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.AuditQuestionViewModel.AuditQuestionType;
import com.syrirel.vsa.android.activity.AuditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Branch audits: the list, a new audit with its distributor, answers and photo, opening,
 * deleting, a failed save; and the answer rules of AuditViewModel / AuditQuestionViewModel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class AuditTest {

    /**
     * Question texts exactly as the seed data words them; question() finds a form row by matching
     * one of these.
     */
    private static final String RATE = "How well is our product line displayed?";
    private static final String COUNT = "How many of our meters are in stock?";
    private static final String DISPLAY = "Is current marketing material on display?";

    @Test
    public void recordsANewAuditWithAnswersAndAPhoto() throws Exception {
        Activity audits = openAudits();
        assertEquals(Arrays.asList("Puget Industrial Services", "Cascade Electric Supply"), Steps.rows(list(audits)));

        AppDriver.menu(audits, R.id.new_audit);
        // Picking a place from the business search fills the street field from the place's
        // address, which the next line checks; the city is typed by hand.
        Steps.place(audits, R.id.businessSearch, "Harbor Electrical Supply", "1201 2nd Ave, Seattle", 47.607, -122.3345);
        assertEquals("1201 2nd Ave, Seattle", Steps.text(audits, R.id.company_street_edit));
        AppDriver.type(audits, R.id.company_city_edit, "Seattle");
        ((RatingBar) question(audits, RATE).findViewById(R.id.rating_bar)).setRating(4);
        ((TextView) question(audits, COUNT).findViewById(R.id.answer_text)).setText("7");
        ((Switch) question(audits, DISPLAY).findViewById(R.id.switch_response)).setChecked(true);
        // The photo is taken through the add-photo menu item, after which the form holds exactly
        // one row with an image view.
        Steps.takePhoto(audits, () -> Steps.menu(audits, R.id.add_photo));
        assertEquals(1, count(list(audits), R.id.image_view));

        AppDriver.menu(audits, R.id.save_audit);
        assertEquals("Audit Saved", ShadowToast.getTextOfLatestToast());
        // After saving, the new audit heads the list.
        assertEquals("Harbor Electrical Supply", Steps.rows(list(audits)).get(0));
        AnodeObject saved = Steps.stored("audit", "location", "Harbor Electrical Supply");
        assertEquals("Seattle", saved.getString("address_city"));
        // Answers in question order: rating 4, count 7, the switched-on yes/no stored as "1", and
        // the untouched free-text question stored as "0".
        assertEquals(answers("4", "7", "1", "0"), answers(saved));
        assertEquals(1, saved.getList("audit_images").size());
    }

    @Test
    public void opensAnAuditAndDeletesIt() {
        Activity audits = openAudits();
        Steps.tapRow(audits, list(audits), "Puget Industrial Services");
        assertEquals("200 Harbor Ave", Steps.text(audits, R.id.company_street_edit));
        // The stored rating is compared as a float with zero tolerance.
        assertEquals(3f, ((RatingBar) question(audits, RATE).findViewById(R.id.rating_bar)).getRating(), 0);
        assertEquals("5", ((TextView) question(audits, COUNT).findViewById(R.id.answer_text)).getText().toString());
        assertEquals(1, count(list(audits), R.id.image_view));

        // Its edits are saved.
        Menu menu = new RoboMenu(audits);
        // Filling a RoboMenu through the options-panel callback shows which items an opened stored
        // audit offers; save must be visible for its edits to be kept.
        audits.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.save_audit).isVisible());
        AppDriver.type(audits, R.id.company_street_edit, "210 Harbor Ave");
        AppDriver.menu(audits, R.id.save_audit);
        assertEquals("Audit Saved", ShadowToast.getTextOfLatestToast());
        // The edited street is read back from storage, with the audit found by its location name.
        assertEquals("210 Harbor Ave", Steps.stored("audit", "location", "Puget Industrial Services").getString("address_street"));
        // The audit is opened again so that the delete item acts on it.
        Steps.tapRow(audits, list(audits), "Puget Industrial Services");

        AppDriver.menu(audits, R.id.delete_audit);
        assertEquals("Audit Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Cascade Electric Supply"), Steps.rows(list(audits)));
        // One audit remains in storage, matching the single row left in the list.
        assertEquals(1, Steps.stored("audit").size());

        // With none left the list says so once, however often the screen comes back.
        Steps.tapRow(audits, list(audits), "Cascade Electric Supply");
        AppDriver.menu(audits, R.id.delete_audit);
        // Resuming the screen again must not add a second empty-list header; the count stays at
        // one.
        Steps.resume(audits);
        assertEquals(1, list(audits).getHeaderViewsCount());
    }

    @Test
    public void showsWhyASaveFailed() throws Exception {
        Activity audits = openAudits();
        AppDriver.menu(audits, R.id.new_audit);
        AppDriver.type(audits, R.id.company_name_edit, "Harbor Electrical Supply");
        Steps.takePhoto(audits, () -> Steps.menu(audits, R.id.add_photo));
        // The backend cannot store the photo: where its files go is taken by a plain file.
        assertTrue(new File(audits.getFilesDir(), "anode_files").createNewFile());

        AppDriver.menu(audits, R.id.save_audit);
        // The failure is shown as an Error dialog whose message starts with the photo's file name.
        assertEquals("Error", shadowOf(AppDriver.dialog()).getTitle().toString());
        assertTrue(shadowOf(AppDriver.dialog()).getMessage().toString().startsWith("Cannot store image.jpg"));
        // Storage still holds only the two seeded audits, so the failed save added nothing.
        assertEquals(2, Steps.stored("audit").size());
    }

    @Test
    public void aNewAuditAnswersEveryQuestionByTypeAndSavesEachWithItsQuestion() {
        AppDriver.startLoggedIn();
        // Built from the fetched questions alone, the model is a new audit with one answer per
        // question.
        AuditViewModel audit = new AuditViewModel(questions());
        List<AuditQuestionViewModel> answers = audit.getQuestions();
        List<AuditQuestionType> types = new ArrayList<>();
        for (AuditQuestionViewModel answer : answers) {
            types.add(answer.getQuestionType());
            // Every answer of a new audit starts at zero.
            assertEquals(Integer.valueOf(0), answer.getResponseValue());
        }
        // Answer types follow question order: rating, count, yes/no, then free text.
        assertEquals(Arrays.asList(AuditQuestionType.Rating, AuditQuestionType.IntegerValue,
                AuditQuestionType.YesNo, AuditQuestionType.StringValue), types);

        // A rating above five is kept as five.
        answers.get(0).setRating(9);
        assertEquals(Integer.valueOf(5), answers.get(0).getRating());
        answers.get(1).setResponseValue(12);
        audit.setDistributorName("Elliott Bay Controls");
        save(audit);

        AnodeObject saved = Steps.stored("audit", "location", "Elliott Bay Controls");
        // Stored values: the clamped 5, the set 12, and "0" for the yes/no and text answers left
        // alone.
        assertEquals(answers("5", "12", "0", "0"), answers(saved));
        // A newly made audit is saved with the initial_audit flag set.
        assertEquals(Boolean.TRUE, saved.getBoolean("initial_audit"));
    }

    @Test
    public void aStoredAuditFindsItsQuestionsByIdAndDropsARemovedPhotoOnSave() {
        AppDriver.startLoggedIn();
        AnodeObject stored = Steps.stored("audit", "location", "Puget Industrial Services");
        // Built from a stored audit plus the questions, the model matches stored responses to
        // questions by question id.
        AuditViewModel audit = new AuditViewModel(stored, questions());
        AnodeObject orphan = new AnodeObject("audit_question_response");
        orphan.setObject("audit_question_id", 9999L);
        orphan.setObject("value", "2");
        // The responses list is reached directly to add a response for id 9999, which matches no
        // question; the checks below show it does not add a fifth answer and that the stored
        // answers, rating 3 and count 5, are still found.
        audit.responses.add(orphan);

        List<AuditQuestionViewModel> answers = audit.getQuestions();
        assertEquals(4, answers.size());
        assertEquals(RATE, answers.get(0).getQuestion());
        assertEquals(Integer.valueOf(3), answers.get(0).getRating());
        assertEquals(Integer.valueOf(5), answers.get(1).getResponseValue());

        // Removing the only photo at index 0 leaves none, and saving writes an empty image list
        // back to the stored audit.
        audit.removeImage(0);
        assertEquals(0, audit.getImages().size());
        save(audit);
        assertEquals(0, Steps.stored("audit", "location", "Puget Industrial Services").getList("audit_images").size());
    }

    private static Activity openAudits() {
        Activity audits = AppDriver.drawer(AppDriver.startLoggedIn(), "Audit");
        // The drawer's Audit entry must land on AuditActivity, or every screen test here would be
        // driving the wrong screen.
        assertEquals(AuditActivity.class, audits.getClass());
        return audits;
    }

    private static ListView list(Activity audits) {
        Steps.frame();
        return Steps.list(audits, R.id.large_list_view);
    }

    /** The form's row for the question with this text. */
    private static View question(Activity audits, String question) {
        return Steps.row(list(audits), R.id.question_text, question);
    }

    /** How many rows of the list hold a view with this id. */
    private static int count(ListView list, int id) {
        int count = 0;
        // Each row is built fresh through getView with no recycled view, so rows scrolled out of
        // sight are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(id) != null) {
                count++;
            }
        }
        return count;
    }

    private static List<AnodeObject> questions() {
        final List<AnodeObject> questions = new ArrayList<>();
        // The questions arrive through a callback; AppDriver.idle() runs before returning so the
        // list is read after that callback has had its turn.
        AuditViewModel.fetchAuditQuestions(new ObjectsResultCallback() {
            @Override
            public void done(List<AnodeObject> objects) {
                questions.addAll(objects);
            }
        });
        AppDriver.idle();
        return questions;
    }

    private static void save(AuditViewModel audit) {
        // The callback is empty; the tests check the stored audit after AppDriver.idle() instead.
        audit.save(new CompletionCallback() {
            @Override
            public void done(Object result) {
            }
        });
        AppDriver.idle();
    }

    /** The seed questions' ids with these answers, in question order. */
    private static Map<Long, String> answers(String... values) {
        // Keys are 1101 plus the position, so answers("5", "12", "0", "0") gives 1101 to 5, 1102
        // to 12, 1103 to 0 and 1104 to 0.
        Map<Long, String> answers = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            answers.put(1101L + i, values[i]);
        }
        return answers;
    }

    /** The stored audit's answers by the id of their question. */
    private static Map<Long, String> answers(AnodeObject audit) {
        Map<Long, String> answers = new HashMap<>();
        // If two responses share a question id, the later one overwrites the earlier one in the
        // map.
        for (AnodeObject response : audit.getList("audit_question_responses")) {
            answers.put(response.getLong("audit_question_id"), response.getString("value"));
        }
        return answers;
    }
}
