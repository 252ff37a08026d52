/*
 * Edits one audit: its location fields, its question responses and its images. The model wraps
 * either a loaded audit or a new one with a response per question. save writes responses and
 * images back onto the audit before saving it. Removed images stay in deletedImages, flagged to be
 * destroyed, so the next save still sends them.
 */
package com.syrirel.vsa.android;

import android.net.Uri;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditViewModel {
    AnodeObject audit;
    /**
     * Questions keyed by object id, which getQuestions uses when a response has no embedded
     * "audit_question".
     */
    Map<Long, AnodeObject> questions =
            new HashMap<Long, AnodeObject>();
    List<AnodeObject> responses =
            new ArrayList<AnodeObject>();
    List<AuditImageViewModel> images =
            new ArrayList<AuditImageViewModel>();
    /**
     * Images removed through removeImage, kept so save still includes them with their
     * destroy-on-save flag.
     */
    List<AuditImageViewModel> deletedImages =
            new ArrayList<AuditImageViewModel>();

    /**
     * The responses list is taken from the audit itself, so edits made through
     * AuditQuestionViewModel change the audit's own list.
     */
    public AuditViewModel(AnodeObject _audit,
                          List<AnodeObject> _questions) {
        setQuestions(_questions);
        audit = _audit;
        responses = audit.getList("audit_question_responses");
        for (AnodeObject ao : audit.<AnodeObject>getList("audit_images") ) {
            images.add(new AuditImageViewModel(ao));
        }
    }

    /**
     * A new audit gets one response per question, each with value "0", and initial_audit set to
     * true.
     */
    public AuditViewModel(List<AnodeObject> _questions) {
        setQuestions(_questions);
        audit = new AnodeObject("audit");
        for (AnodeObject question : _questions) {
            AnodeObject response = new AnodeObject("audit_question_response");
            response.setObject("audit_question_id", question.getObjectId());
            response.setObject("value", "0");
            responses.add(response);
        }
        audit.setObject("audit_question_responses", responses);
        audit.setObject("initial_audit", true);
    }

    private void setQuestions(List<AnodeObject> _questions) {
        questions.clear();
        for (AnodeObject questionObject : _questions) {
            questions.put(questionObject.getObjectId(), questionObject);
        }
    }

    public Boolean isNew() { return audit.isNew(); }

    /**
     * An existing audit is touched before saving, while a new one is saved as is.
     */
    public void save(CompletionCallback cb) {
        if (!audit.isNew()) {
            audit.touch();
        }
        audit.setObject("audit_question_responses", responses);
        // This local list shadows the images field. It gathers kept images first, then deleted
        // ones, e.g. 2 kept plus 1 removed gives 3 entries.
        List<AnodeObject> images = new ArrayList<AnodeObject>();
        for (AuditImageViewModel imageViewModel : this.images) {
            images.add(imageViewModel.imageObject);
        }
        for (AuditImageViewModel imageViewModel : deletedImages) {
            images.add(imageViewModel.imageObject);
        }
        audit.setObject("audit_images", images);
        audit.save(cb);
    }

    /**
     * A new audit was never stored, so the callback is run directly with the audit.
     */
    public void delete(CompletionCallback cb) {
        if(!audit.isNew()) {
            audit.destroy(cb);
        } else {
            cb.done(audit);
        }
    }

    public String getCreatedAtDateString() {
        // Uses the default locale with a medium date and a short time.
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(audit.getDate("created_at"));
    }

    public String getUpdatedAtDateString() {
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(audit.getDate("updated_at"));
    }

    public String getDistributorName() {
        return audit.getString("location");
    }

    public String getDistributorStreet() {
        return audit.getString("address_street");
    }

    public String getDistributorCity() {
        return audit.getString("address_city");
    }

    public String getDistributorState() {
        return audit.getString("address_state");
    }

    public String getDistributorZip() {
        return audit.getString("address_zip");
    }

    public void setDistributorName(String name) {
        audit.setObject("location", name);
    }

    public void setDistributorStreet(String s) {
        audit.setObject("address_street", s);
    }

    public void setDistributorCity(String s) {
        audit.setObject("address_city", s);
    }

    public void setDistributorState(String s) {
        audit.setObject("address_state", s);
    }

    public void setDistributorZip(String s) {
        audit.setObject("address_zip", s);
    }

    public String getDistributorAddress() {
        return audit.getString("address");
    }

    public void setDistributorAddress(String address) {
        audit.setObject("address", address);
    }

    public Boolean getInitialAudit() {
        return audit.getBoolean("initial_audit");
    }

    public void setInitialAudit(Boolean b) {
        audit.setObject("initial_audit", b);
    }

    public void addImage(Uri imageUri) {
        images.add(new AuditImageViewModel(imageUri));
    }

    /**
     * Builds a view model per response. The embedded "audit_question" is used first, then a lookup
     * by "audit_question_id". Responses matching neither are skipped.
     */
    public List<AuditQuestionViewModel> getQuestions() {
        List<AuditQuestionViewModel> questions =
                new ArrayList<AuditQuestionViewModel>();
        for (AnodeObject response : responses) {
            AnodeObject question =
                    (AnodeObject)response.getObject("audit_question");
            if (question == null) {
                question =
                        this.questions.get(response.getLong("audit_question_id"));
            }
            if (question != null) {
                questions.add(new AuditQuestionViewModel(question, response));
            }
        }
        return questions;
    }

    public List<AuditImageViewModel> getImages() {
        return images;
    }

    /**
     * An index out of range throws from List.remove. Otherwise the image is flagged for
     * destruction and moved to deletedImages.
     */
    public void removeImage(int index)
    {
        AuditImageViewModel imageViewModel = images.remove(index);
        imageViewModel.imageObject.setDestroyOnSave(true);
        deletedImages.add(imageViewModel);
    }

    /**
     * Queries every "audit_question" object and passes the results to cb.
     */
    public static void fetchAuditQuestions(ObjectsResultCallback cb) {
        AnodeQuery q = new AnodeQuery("audit_question");
        q.findAllObjects(cb);
    }

}
