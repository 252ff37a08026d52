/*
 * Renders audit questions as editable rows and writes each answer straight back into its view
 * model. A row holds three input widgets, a rating bar, a number field and an on/off switch, and
 * only the one matching the question type is shown. Because rows are recycled, each bind first
 * detaches the listeners left from the previous question, then sets the widgets from the model's
 * response value, and only then attaches new listeners bound to the current question. That order
 * keeps the setters from writing a value into the wrong model.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.syrirel.vsa.android.AuditQuestionViewModel;
import com.syrirel.vsa.android.R;

import java.util.List;

public class AuditQuestionListAdapter extends ArrayAdapter<AuditQuestionViewModel> {
    public int listItemLayoutResourceId = R.layout.audit_question_list_item;
    private View.OnClickListener onClickListener;

    public AuditQuestionListAdapter(Context context, List<AuditQuestionViewModel> listItems, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        this.onClickListener = onClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous listeners below can capture it; each listener created in this
        // call updates this question only.
        final AuditQuestionViewModel auditQuestion = getItem(position);
        AuditQuestionListAdapter.ViewHolder viewHolder;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayoutResourceId, null);
            viewHolder = new AuditQuestionListAdapter.ViewHolder();
            viewHolder.questionTextView = (TextView) convertView.findViewById(R.id.question_text);
            viewHolder.answerEditText = (EditText) convertView.findViewById(R.id.answer_text);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            viewHolder.switchResponse = (Switch) convertView.findViewById(R.id.switch_response);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AuditQuestionListAdapter.ViewHolder)convertView.getTag();
        }

        String question = auditQuestion.getQuestion();
        viewHolder.questionTextView.setText(question);

        // One stored value feeds all three widgets: e.g. 1 gives a one-star rating, a checked
        // switch and the text "1". It must be non-null, since setRating unboxes it and toString is
        // called on it below.
        Integer responseValue = auditQuestion.getResponseValue();
        // A recycled row's listeners still belong to its previous question; they are dropped
        // before the new values are shown, as the text watcher is below.
        viewHolder.ratingBar.setOnRatingBarChangeListener(null);
        viewHolder.ratingBar.setRating(responseValue);
        viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds the float rating to a whole number, e.g. 3.5 becomes 4, and stores it
                // through setRating rather than setResponseValue.
                auditQuestion.setRating(Math.round(rating));
            }
        });

        viewHolder.switchResponse.setOnCheckedChangeListener(null);
        // Only exactly 1 shows as checked; any other value, including 0 or a rating of 3, shows
        // unchecked.
        viewHolder.switchResponse.setChecked(responseValue == 1);
        viewHolder.switchResponse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                auditQuestion.setResponseValue(isChecked ? 1 : 0);
            }
        });

        // Remove previous text watcher if one exists.
        if(viewHolder.textWatcher != null) {
            viewHolder.answerEditText.removeTextChangedListener(viewHolder.textWatcher);
        }
        // Runs while none of this adapter's watchers is attached to the field, so showing the
        // value does not write it back into any model.
        viewHolder.answerEditText.setText(responseValue.toString());

        // The watcher is kept in the holder so the next bind of this row can remove it; without
        // that, a recycled field would go on updating earlier questions as well.
        viewHolder.textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text stores 0; otherwise the text is parsed as an integer, e.g. "12"
                // stores 12. Text that is not a valid integer makes parseInt throw
                // NumberFormatException.
                if(s.length() > 0) {
                    auditQuestion.setResponseValue(Integer.parseInt(s.toString()));
                } else {
                    auditQuestion.setResponseValue(0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };
        viewHolder.answerEditText.addTextChangedListener(viewHolder.textWatcher);

        // set visibility of responses
        viewHolder.ratingBar.setVisibility(View.GONE);
        viewHolder.answerEditText.setVisibility(View.GONE);
        viewHolder.switchResponse.setVisibility(View.GONE);
        switch (auditQuestion.getQuestionType()) {
            case Rating:
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                break;
            case IntegerValue:
                viewHolder.answerEditText.setVisibility(View.VISIBLE);
                break;
            case YesNo:
                viewHolder.switchResponse.setVisibility(View.VISIBLE);
                break;
        }

        viewHolder.position = position;
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public TextView questionTextView;
        public RatingBar ratingBar;
        public EditText answerEditText;
        public Switch switchResponse;
        public TextWatcher textWatcher;
    }
}
