package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.R;

import java.util.ArrayList;

/**
 * Shows an HTML preview of the message passed in EXTRA_TEXT and sends it to the typed address
 * through the current user's send_message method.
 */
public class MessageActivity extends BaseModalActivity {

    public static final String ACTION_SEND_MESSAGE = "com.syrirel.vsa.android.intent.action.SEND_MESSAGE";

    private TextView mailTo;
    private WebView preview;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_view);

        mailTo = (TextView) findViewById(R.id.mail_to);
        preview = (WebView) findViewById(R.id.preview_webview);

        // Extract the email message from the intent
        Intent intent = getIntent();
        // The same string is both previewed and sent, so what the user sees is what goes out. It
        // is null when the starting intent carries no EXTRA_TEXT.
        message = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Show the message in the preview
        preview.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle("New Message");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu to create action bar items
        getMenuInflater().inflate(R.menu.message_detail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item triggers the send, because the selected item is never inspected. self
        // lets the callback finish this activity.
        final MessageActivity self = this;
        // The address is read at the moment of selection and sent as typed. An empty field is sent
        // as an empty string.
        final String to = mailTo.getText().toString();

        // Get a reference to the current user
        AnodeUser currentUser = AnodeUser.getCurrentUser();

        // Assemble the parameters for the send message method call
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("to", to));
        params.add(new BasicNameValuePair("subject", "A message from Fluke VSA"));
        params.add(new BasicNameValuePair("message", message));

        // Call the send_message method
        currentUser.callMethod("send_message", params, new CompletionCallback() {
            // The result object is ignored, so completion alone leads to RESULT_OK.
            @Override
            public void done(Object result) {
                // Return the result to the calling activity
                self.returnResult();
            }
        });

        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller only ever gets RESULT_OK with an empty intent. Nothing about delivery is passed
     * back.
     */
    public void returnResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
