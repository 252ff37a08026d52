package com.syrirel.vsa.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.DocumentStore;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.BaseActivity;

/**
 * Fragment responsible for displaying a document using a WebView or an external application.
 */
public class DocumentViewerFragment extends Fragment {

    private BaseActivity context;
    private CatalogNavigationDelegate navigationDelegate;

    DocumentStore documentStore;

    private String documentContext;
    private AnodeObject document;

    private WebView webView;

    /**
     * Instantiate a new DocumentViewerFragment
     * @param document the document to be viewed
     * @param context the document context
     */
    public static DocumentViewerFragment newInstance(AnodeObject document, String context) {
        DocumentViewerFragment f = new DocumentViewerFragment();
        f.document = document;
        f.documentContext = context;
        // Kept in the arguments too, for a fragment the system recreates.
        Bundle args = new Bundle();
        args.putSerializable("document", document);
        args.putString("documentContext", context);
        f.setArguments(args);
        return f;
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; the navigation delegate below is optional.
        context = (BaseActivity)getActivity();
        document = (AnodeObject) getArguments().getSerializable("document");
        documentContext = getArguments().getString("documentContext");

        if(context instanceof CatalogNavigationDelegate) {
            // The delegate stays null when the host does not implement it, and the options menu is
            // then not inflated.
            navigationDelegate = (CatalogNavigationDelegate)context;
        }

        documentStore = DocumentStore.getInstance(context);
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.document_view, container, false);

        // Menu visibility is fixed from the login state when the view is created.
        setHasOptionsMenu(AnodeUser.isLoggedIn());

        webView = (WebView)rootView.findViewById(R.id.document_webview);

        // Lets the user launch the external viewer again after returning to this screen.
        Button button = (Button)rootView.findViewById(R.id.button_reopen_document);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadDocument();
            }
        });

        // Opening runs on every view creation, so recreating the view relaunches any external
        // viewer.
        reloadDocument();
        return rootView;
    }

    /**
     * Reload document if a cached copy is available, otherwise display using Google Docs via WebView.
     */
    public void reloadDocument() {
        // Type and url must be non-null. The type match here is exact and case-sensitive.
        String documentType = document.getString("document_type");
        String documentPath = document.getString("url");

        if (documentStore.isDocumentCached(document)) {
            String localDocumentPath = documentStore.getFileUriForDocument(document);
            // Cached files always go to an external app, so the WebView is hidden.
            webView.setVisibility(View.GONE);

            if (documentType.equals("video")) {
                openVideo(localDocumentPath);
            } else {
                openLocalDocument(localDocumentPath, document.getString("file_type"));
            }
        } else {
            // Videos never use the WebView; the remote url is handed straight to a player.
            if (documentType.equals("video")) {
                webView.setVisibility(View.GONE);
                openVideo(documentPath);
            } else {
                webView.setVisibility(View.VISIBLE);
                openRemoteDocument(documentPath);
            }
        }
    }

    /**
     * Notify this fragment when a download completes
     * @param intent the broadcast {@link Intent}
     */
    public void onDownloadComplete(Intent intent) {
        // Only a visible WebView, meaning a remote copy is shown, is swapped for the newly cached
        // file; external viewers are left alone.
        if (documentStore.getFileUriForDocument(document) != null) {
            if (this.webView.getVisibility() == View.VISIBLE) {
                reloadDocument();
            }
        }
    }

    /**
     * Toggles the document's favorite flag.
     */
    public void toggleFavoriteDocument() {
        if (documentStore.isDocumentFavorite(document)) {
            documentStore.removeDocumentIdFromFavorites(document.getObjectId());
        } else {
            documentStore.addDocumentToFavorites(document);
        }
    }

    /**
     * @see Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        if (this.navigationDelegate != null) {
            menuInflater.inflate(R.menu.document_viewer, menu);
        }

        // The download item shows the favorite flag; its icon tracks that state. Without the
        // delegate nothing is inflated, so findItem returns null.
        MenuItem favoriteMenuItem = menu.findItem(R.id.download);
        if (favoriteMenuItem != null) {
            if (documentStore.isDocumentFavorite(document)) {
                favoriteMenuItem.setIcon(R.drawable.ic_menu_file_on);
            } else {
                favoriteMenuItem.setIcon(R.drawable.ic_menu_file_off);
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * @see Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.email:
                navigationDelegate.emailDocument(document);
                return true;
            case R.id.download:
                toggleFavoriteDocument();
                // Rebuilds the menu so the download icon matches the toggled state.
                context.invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Launch the external application to play this video
     * @param uri the location of the video
     */
    public void openVideo(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is always video/mp4, whatever the file's real format.
        intent.setDataAndType(Uri.parse(uri), "video/mp4");
        startActivity(intent);
    }

    /**
     * Launch an external application to display a document
     * @param uri the location of the local file
     * @param fileType the type of document file (doc, pdf, ...)
     */
    public void openLocalDocument(String uri, String fileType) {

        // Set mime type to use an external app (if possible)
        String mimeType = "application/*";

        if (fileType.equals("doc")) {
            mimeType = "application/msword";
        } else if (fileType.equals("doc")) {
            mimeType = "application/msword";
        } else if (fileType.equals("ppt")) {
            mimeType = "application/vnd.ms-powerpoint";
        } else if (fileType.equals("xls")) {
            mimeType = "application/vnd.ms-excel";
        } else if (fileType.equals("zip")) {
            mimeType = "application/zip";
        }


        // Is there an external app that can handle this document?
        Intent intent = new Intent();
        intent.setDataAndType(Uri.parse(uri), mimeType);
        // Start only when a handler is reported; startActivity with no handler throws
        // ActivityNotFoundException.
        if (context.intentWillBeHandled(intent)) {
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.external_viewer_required_message)
                   .setTitle(R.string.external_viewer_required);

            // The OK button only dismisses the dialog.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Embed a document using Google Docs into a WebView to display it
     * @param uri the location of the remote file
     */
    public void openRemoteDocument(String uri) {
        // The Google Docs viewer page needs JavaScript to render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Returning false keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        String url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(uri);

        webView.loadUrl(url);
    }
}
