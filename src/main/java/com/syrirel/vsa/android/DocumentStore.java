/*
 * Keeps downloaded copies of documents on the device for offline use and tracks them in three JSON
 * files in the app's private files directory: a document index, a favorites list and the sync
 * preferences. addDocumentToStore brings a document into the store by queueing a download with the
 * system DownloadManager and recording its request id. refreshDownloadStatus later copies the
 * finished file's local URI into that index entry. syncDocuments reads the preferences and runs up
 * to three server listing queries; once all have answered, onSyncDocumentsReady adds the listed
 * documents, keeps favorites and removes the rest. Only saveDocumentIndex writes the index to
 * disk, so callers that change it must save afterwards.
 */
package com.syrirel.vsa.android;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.format.Formatter;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeClient;
import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.google.common.base.Joiner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class which provides methods to manage sync'ed documents for use offline.
 */
public class DocumentStore {
    /**
     * Built on the first getInstance call and reused after that.
     */
    private static DocumentStore instance = null;

    private Context context;
    /**
     * Parsed sync_preferences.json with the keys "all", "recent" and "top_20". Each maps a
     * document type name to true when that type should be synced. It stays null until
     * loadSyncPreferences runs.
     */
    public JSONObject syncPreferences;
    /**
     * Parsed document_store_index.json, keyed by document object id as a string. Each value may
     * hold updated_at, request_id (the DownloadManager id) and file_uri, which is set once the
     * download succeeds. It stays null if the file held malformed JSON.
     */
    private JSONObject documentIndex;
    /**
     * Object ids of favorited documents, held as a JSON array of numbers. Favorites stay in the
     * store even when no sync list includes them.
     */
    private JSONArray favoriteDocumentIds;
    /**
     * Held by load, save, add, remove and the per-request status refresh while they read or change
     * documentIndex.
     */
    private ReentrantLock documentIndexLock = new ReentrantLock();

    /**
     * A non-static inner class, so each instance of a subclass needs an enclosing DocumentStore.
     */
    public abstract class OnDocumentReadyCallback {
        public abstract void documentReady(AnodeObject documentProxy, Uri documentLocation);
    }

    /**
     * Builds the store on the first call, which also loads the index and favorites from disk.
     * Later calls ignore the context argument.
     */
    public static DocumentStore getInstance(Context context) {
        if(instance == null) {
            instance = new DocumentStore(context);
        }
        return instance;
    }

    /**
     * Loads the index and favorites at once so isDocumentFavorite and addDocumentToStore can read
     * them. Sync preferences are loaded later, on demand.
     */
    public DocumentStore(Context c) {
        context = c;
        loadDocumentIndex();
        loadFavoriteDocumentIds();
    }

    /*
     * Methods to manage favorites.
     */

    public void loadFavoriteDocumentIds() {
        // Once loaded, the in-memory array wins, so a second call never overwrites unsaved changes
        // with the file's contents.
        if (favoriteDocumentIds != null) {
            // No need to reload.
            return;
        }

        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                File jsonFile = new File(context.getFilesDir(), "favorite_document_ids.json");
                BufferedReader jsonReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile)));
                String line;
                while ((line = jsonReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                jsonReader.close();
            } catch (IOException ioe) {
                // A missing or unreadable file is treated as an empty array, so the first launch
                // starts with no favorites.
                stringBuilder.append("[]");
                ioe.printStackTrace();
            }
            String jsonString = stringBuilder.toString();
            favoriteDocumentIds = new JSONArray(jsonString);
        } catch (JSONException je) {
            // Malformed file contents also fall back to an empty list, so favoriteDocumentIds is
            // non-null after this method returns.
            favoriteDocumentIds = new JSONArray();
            je.printStackTrace();
        }
    }

    public void saveFavoriteDocumentIds() {
        if (favoriteDocumentIds == null) {
            // Don't run if the index is not ready.
            return;
        }

        // Write updates to file.
        try {
            File jsonFile = new File(context.getFilesDir(), "favorite_document_ids.json");
            BufferedWriter jsonWriter = new BufferedWriter(new FileWriter(jsonFile));
            // Rewrites the whole file with the current array, for example [12,40].
            jsonWriter.write(favoriteDocumentIds.toString());
            jsonWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Records the id, queues the document's download through the index, then persists both files
     * so the favorite survives a restart.
     */
    public void addDocumentToFavorites(AnodeObject documentProxy) {
        // A duplicate add returns here, so an id is never put twice by this method.
        if (isDocumentFavorite(documentProxy)) {
            return;
        }

        favoriteDocumentIds.put(documentProxy.getObjectId());
        addDocumentToStore(documentProxy);
        saveDocumentIndex();
        saveFavoriteDocumentIds();
    }

    public boolean isDocumentFavorite(AnodeObject documentProxy) {
        for (int i = 0; i < favoriteDocumentIds.length(); i++) {
            try {
                // getLong reads each entry as a number; an entry that can't be read is logged and
                // skipped rather than ending the search.
                if (documentProxy.getObjectId().equals(favoriteDocumentIds.getLong(i))) {
                    return true;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a new array without any matching id instead of removing in place. The document's
     * index entry and file are left alone; a later onSyncDocumentsReady removes them if no sync
     * list includes the document.
     */
    public void removeDocumentIdFromFavorites(Long documentId) {
        JSONArray newFavoriteDocumentIds = new JSONArray();
        try {
            for (int i = 0; i < favoriteDocumentIds.length(); i++) {
                if (!documentId.equals(favoriteDocumentIds.getLong(i))) {
                    newFavoriteDocumentIds.put(favoriteDocumentIds.getLong(i));
                }
            }
            // Reached only if every entry was read; on JSONException the old array and file stay
            // unchanged.
            favoriteDocumentIds = newFavoriteDocumentIds;
            saveFavoriteDocumentIds();
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /*
     * Methods to manage the store.
     */

    public void loadDocumentIndex() {
        // The lock is taken before the null check, so a concurrent save or add can't run while the
        // index is being built.
        documentIndexLock.lock();
        if (documentIndex != null) {
            // No need to reload.
            documentIndexLock.unlock();
            return;
        }

        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                File jsonFile = new File(context.getFilesDir(), "document_store_index.json");
                BufferedReader jsonReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile)));
                String line;
                while ((line = jsonReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                jsonReader.close();
            } catch (IOException ioe) {
                // A missing file becomes an empty index.
                stringBuilder.append("{}");
                ioe.printStackTrace();
            }
            String jsonString = stringBuilder.toString();
            documentIndex = new JSONObject(jsonString);
        } catch (JSONException je) {
            // On malformed JSON documentIndex stays null. isIndexLoaded then reports false and
            // saveDocumentIndex does nothing, so the bad file is not overwritten.
            je.printStackTrace();
        } finally {
            documentIndexLock.unlock();
        }
    }

    public void saveDocumentIndex() {
        documentIndexLock.lock();
        if (documentIndex == null) {
            // Don't run if the index is not ready.
            documentIndexLock.unlock();
            return;
        }

        // Write updates to file.
        try {
            File jsonFile = new File(context.getFilesDir(), "document_store_index.json");
            BufferedWriter jsonWriter = new BufferedWriter(new FileWriter(jsonFile));
            // Serializes the whole index and replaces the file's previous contents.
            jsonWriter.write(documentIndex.toString());
            jsonWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            documentIndexLock.unlock();
        }
    }

    public boolean isIndexLoaded() {
        // Since the constructor runs loadDocumentIndex, this is false only when the index file
        // held malformed JSON.
        return (documentIndex != null);
    }

    /**
     * Brings the document's index entry up to date and queues a download when needed. It changes
     * only the in-memory index, so callers must call saveDocumentIndex afterwards. documentIndex
     * must already be loaded.
     */
    public void addDocumentToStore(AnodeObject documentProxy) {
        documentIndexLock.lock();
        try {
            Date documentUpdatedAt = null;
            JSONObject documentInfo = documentIndex.optJSONObject(documentProxy.getObjectId().toString());
            DownloadManager.Request downloadRequest = null;

            if (documentInfo == null) {
                // No document info on file.
                documentInfo = new JSONObject();
            } else {
                // updated_at is stored as text in the client's date format and parsed back for the
                // comparison. A value that can't be parsed throws ParseException, which leaves the
                // entry unchanged.
                documentUpdatedAt = AnodeClient.dateFormat.parse(documentInfo.getString("updated_at"));
            }

            // Queues a download when there is no entry yet, when the stored time is earlier than
            // the proxy's updated_at, or when no downloaded file exists on disk. An equal time
            // with the file present queues nothing.
            if ((documentUpdatedAt == null) || documentProxy.getDate("updated_at").after(documentUpdatedAt) || !isDocumentCached(documentProxy)) {
                // Document info doesn't exist, or is outdated, fill it in.
                documentInfo.put("updated_at", AnodeClient.dateFormat.format(documentProxy.getDate("updated_at")));

                downloadRequest = new DownloadManager.Request(Uri.parse(documentProxy.getString("url")));
                downloadRequest.setVisibleInDownloadsUi(true);
                downloadRequest.setDescription(documentProxy.getString("name"));
                // Files go under document_store in the app's external files directory, named
                // <objectId>-<language_code>.<file_type>, so two language versions of one id get
                // different names.
                downloadRequest.setDestinationInExternalFilesDir(context, "document_store", documentProxy.getObjectId().toString() + "-" + documentProxy.getString("language_code") + "." + documentProxy.getString("file_type"));
            }

            if (downloadRequest != null) {
                // Add to download queue.
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The enqueue id is stored as a string. removeDocumentFromStore uses it to cancel
                // the download, and refreshDownloadStatus uses it to find this entry again.
                Long requestId = downloadManager.enqueue(downloadRequest);
                documentInfo.put("request_id", requestId.toString());
            }

            // Stores the entry under the id string. For an existing entry this puts back the same
            // object, possibly updated above.
            documentIndex.put(documentProxy.getObjectId().toString(), documentInfo);
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (ParseException pe) {
            pe.printStackTrace();
        } finally {
            documentIndexLock.unlock();
        }
    }

    /**
     * True only when the entry has a file_uri and the file at its path still exists. A file
     * deleted outside the app makes this false, which makes addDocumentToStore queue the download
     * again.
     */
    public boolean isDocumentCached(AnodeObject documentProxy) {
        JSONObject documentInfo = documentIndex.optJSONObject(documentProxy.getObjectId().toString());
        if (documentInfo != null) {
            if (documentInfo.opt("file_uri") != null) {
                // File is apparently fetched, check to make sure it exists.
                try {
                    // Turns the stored URI back into a filesystem path before checking for the
                    // file.
                    File file = new File(Uri.parse(documentInfo.getString("file_uri")).getPath());
                    if (file.exists()) {
                        return true;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Drops one document's entry, cancels its queued download and deletes its file. It changes
     * only the in-memory index, so the caller must save it.
     */
    public void removeDocumentFromStore(Long documentId) {
        documentIndexLock.lock();
        JSONObject documentInfo = documentIndex.optJSONObject(documentId.toString());
        if (documentInfo == null) {
            // Not in documentIndex;
            documentIndexLock.unlock();
            return;
        }

        if (documentInfo.opt("request_id") != null) {
            // There is an item in download queue.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadManager.remove stops the download if it is still running and deletes any
            // partial or complete file it downloaded.
            downloadManager.remove(Long.parseLong(documentInfo.optString("request_id")));

            // Remove local file if it is there.
            try {
                // With no file_uri yet, getString throws and the delete is skipped.
                File file = new File(Uri.parse(documentInfo.getString("file_uri")).getPath());
                if (file.exists()) {
                    file.delete();
                }
                // TODO: Prune containing directories.
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        // The entry is removed whether or not it had a request id.
        documentIndex.remove(documentId.toString());
        documentIndexLock.unlock();
    }

    /*
     * Methods to load, save, and process sync preferences.
     */

    public void loadSyncPreferences() {
        // Once loaded, the in-memory preferences win over the file.
        if (syncPreferences != null) {
            // No need to reload.
            return;
        }

        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                File jsonFile = new File(context.getFilesDir(), "sync_preferences.json");
                BufferedReader jsonReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile)));
                String line;
                while ((line = jsonReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                jsonReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Set up default preferences.
                JSONObject defaultTypes = new JSONObject("{}");
                // With no file, all five listed types start disabled in each of the three lists.
                // top_20 and recent get copies, so each list can change independently.
                defaultTypes.put("brochure", false);
                defaultTypes.put("manual", false);
                defaultTypes.put("datasheet", false);
                defaultTypes.put("sales_presentation", false);
                defaultTypes.put("video", false);
                syncPreferences = new JSONObject("{}");
                syncPreferences.put("top_20", new JSONObject(defaultTypes.toString()));
                syncPreferences.put("recent", new JSONObject(defaultTypes.toString()));
                syncPreferences.put("all", defaultTypes);
            }

            // Parsed only when the file was read. On the default path the builder stays empty, so
            // the defaults are kept. An existing but empty file leaves syncPreferences null.
            if (stringBuilder.length() > 0) {
                String jsonString = stringBuilder.toString();
                syncPreferences = new JSONObject(jsonString);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Persists the preferences and then starts a background sync, so a changed preference takes
     * effect right away.
     */
    public void saveSyncPreferences() {
        if (syncPreferences == null) {
            // Don't run if the preferences are not ready.
            return;
        }

        // Write updates to file.
        try {
            File jsonFile = new File(context.getFilesDir(), "sync_preferences.json");
            BufferedWriter jsonWriter = new BufferedWriter(new FileWriter(jsonFile));
            jsonWriter.write(syncPreferences.toString());
            jsonWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Sync documents.
        syncDocuments();
    }

    /**
     * Runs on an AsyncTask so file reads, the status refresh and query setup stay off the calling
     * thread. It loads the preferences, refreshes download states, turns each list into its
     * enabled type names, starts one server query per non-empty list, and reconciles once every
     * started query has answered.
     */
    public void syncDocuments() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                // Load preferences and refresh download status.
                loadSyncPreferences();
                // Refreshing first records the file URIs of finished downloads, so
                // isDocumentCached in the later adds sees them and doesn't queue them again.
                refreshDownloadStatus();

                try {
                    final JSONObject allSyncDocumentTypes = syncPreferences.getJSONObject("all");
                    final JSONObject recentSyncDocumentTypes = syncPreferences.getJSONObject("recent");
                    final JSONObject top20SyncDocumentTypes = syncPreferences.getJSONObject("top_20");

                    List<String> allDocumentTypes = new ArrayList<String>();
                    Iterator<?> keys = allSyncDocumentTypes.keys();
                    while (keys.hasNext()) {
                        String documentType = (String) keys.next();
                        if (allSyncDocumentTypes.getBoolean(documentType)) {
                            allDocumentTypes.add(documentType);
                        }
                    }
                    List<String> recentDocumentTypes = new ArrayList<String>();
                    Iterator<?> recentKeys = recentSyncDocumentTypes.keys();
                    while (recentKeys.hasNext()) {
                        String documentType = (String) recentKeys.next();
                        // Types already synced through "all" are dropped from recent and top_20,
                        // since the all listing returns them anyway. For example,
                        // all={manual:true} and recent={manual:true, video:true} give the recent
                        // types [video].
                        if (recentSyncDocumentTypes.getBoolean(documentType) && !allSyncDocumentTypes.getBoolean(documentType)) {
                            recentDocumentTypes.add(documentType);
                        }
                    }
                    List<String> top20DocumentTypes = new ArrayList<String>();
                    Iterator<?> top20Keys = top20SyncDocumentTypes.keys();
                    while (top20Keys.hasNext()) {
                        String documentType = (String) top20Keys.next();
                        if (top20SyncDocumentTypes.getBoolean(documentType) && !allSyncDocumentTypes.getBoolean(documentType)) {
                            top20DocumentTypes.add(documentType);
                        }
                    }

                    final List<AnodeObject> syncDocuments = new ArrayList<AnodeObject>();
                    // One flag per list. Each callback sets its own flag and runs the reconcile
                    // only when the other two are already set, so the reconcile waits for the last
                    // answer. A list with no enabled types sets its flag at once.
                    final AtomicBoolean allProductsDone = new AtomicBoolean(false);
                    final AtomicBoolean newProductsDone = new AtomicBoolean(false);
                    final AtomicBoolean top20ProductsDone = new AtomicBoolean(false);

                    if (allDocumentTypes.size() > 0) {
                        AnodeQuery documentSyncQuery = new AnodeQuery("document");
                        // Types are sent comma-joined, so [brochure, manual] becomes
                        // "brochure,manual".
                        String delimitedAllDocumentTypes = Joiner.on(",").join(allDocumentTypes);
                        List<NameValuePair> documentSyncOptions = new ArrayList<NameValuePair>();
                        documentSyncOptions.add(new BasicNameValuePair("list_name", "all"));
                        documentSyncOptions.add(new BasicNameValuePair("document_types", delimitedAllDocumentTypes));
                        documentSyncQuery.findObjects("auto_sync_listing", documentSyncOptions, new ObjectsResultCallback() {
                            @Override
                            public void done(List<AnodeObject> allProducts) {
                                // Every listing appends to this one shared list, so a document
                                // returned by two listings appears in it twice.
                                syncDocuments.addAll(allProducts);
                                allProductsDone.set(true);
                                if (newProductsDone.get() && top20ProductsDone.get()) {
                                    onSyncDocumentsReady(syncDocuments);
                                }
                            }
                        });
                    } else {
                        allProductsDone.set(true);
                    }

                    if (recentDocumentTypes.size() > 0) {
                        AnodeQuery newDocumentSyncQuery = new AnodeQuery("document");
                        String delimitedRecentDocumentTypes = Joiner.on(",").join(recentDocumentTypes);
                        List<NameValuePair> newDocumentSyncOptions = new ArrayList<NameValuePair>();
                        newDocumentSyncOptions.add(new BasicNameValuePair("list_name", "recent"));
                        newDocumentSyncOptions.add(new BasicNameValuePair("document_types", delimitedRecentDocumentTypes));
                        newDocumentSyncQuery.findObjects("auto_sync_listing", newDocumentSyncOptions, new ObjectsResultCallback() {
                            @Override
                            public void done(List<AnodeObject> recentProducts) {
                                syncDocuments.addAll(recentProducts);
                                newProductsDone.set(true);
                                if (allProductsDone.get() && top20ProductsDone.get()) {
                                    onSyncDocumentsReady(syncDocuments);
                                }
                            }
                        });
                    } else {
                        newProductsDone.set(true);
                    }

                    if (top20DocumentTypes.size() > 0) {
                        AnodeQuery top20SyncQuery = new AnodeQuery("document");
                        String delimitedTop20DocumentTypes = Joiner.on(",").join(top20DocumentTypes);
                        List<NameValuePair> top20SyncOptions = new ArrayList<NameValuePair>();
                        top20SyncOptions.add(new BasicNameValuePair("list_name", "top_20"));
                        top20SyncOptions.add(new BasicNameValuePair("document_types", delimitedTop20DocumentTypes));
                        top20SyncQuery.findObjects("auto_sync_listing", top20SyncOptions, new ObjectsResultCallback() {
                            @Override
                            public void done(List<AnodeObject> recentProducts) {
                                syncDocuments.addAll(recentProducts);
                                top20ProductsDone.set(true);
                                if (allProductsDone.get() && newProductsDone.get()) {
                                    onSyncDocumentsReady(syncDocuments);
                                }
                            }
                        });
                    } else {
                        top20ProductsDone.set(true);
                    }

                    // When no list has enabled types, no query starts and all flags are already
                    // true, so the reconcile runs here with an empty list.
                    if (allProductsDone.get() && newProductsDone.get() && top20ProductsDone.get()) {
                        onSyncDocumentsReady(syncDocuments);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Every indexed id starts as a prune candidate. Favorites and listed documents are taken off,
     * listed documents are added or refreshed, and whatever remains is removed. Example: index ids
     * 1, 2 and 3, favorite 2 and listed 3 leave only 1 to remove. With an empty list, every
     * non-favorite is removed.
     */
    public void onSyncDocumentsReady(List<AnodeObject> syncDocuments) {
        // Make sure that currently available products plus favorites are not in any kind of prune list.
        List<Long> pruneIds = new ArrayList<Long>();
        Iterator<?> keys = documentIndex.keys();
        while (keys.hasNext()) {
            pruneIds.add(Long.parseLong((String) keys.next()));
        }
        List<Long> keepIds = new ArrayList<Long>();
        for (int i = 0; i < favoriteDocumentIds.length(); i++) {
            try {
                Long documentId = favoriteDocumentIds.getLong(i);
                if (pruneIds.contains(documentId)) {
                    // remove is given a Long object, so it removes by value, not by position.
                    pruneIds.remove(documentId);
                }
                // keepIds collects every favorite, including ones not yet indexed, so the query
                // below can fetch and store them.
                keepIds.add(documentId);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        for (AnodeObject document : syncDocuments) {
            addDocumentToStore(document);
            if (pruneIds.contains(document.getObjectId())) {
                pruneIds.remove(document.getObjectId());
            }
        }
        for (Long pruneId : pruneIds) {
            removeDocumentFromStore(pruneId);
        }
        // Saves once, after all adds and removals, because those methods change only memory.
        this.saveDocumentIndex();

        AnodeQuery favoriteDocumentsQuery = new AnodeQuery("document");
        // Favorites are fetched fresh by id, so their entries get the same date check and download
        // as listed documents. The index is saved again when this answer arrives.
        favoriteDocumentsQuery.findObjects(keepIds, new ObjectsResultCallback() {
            @Override
            public void done(List<AnodeObject> favoriteDocuments) {
                for (AnodeObject document : favoriteDocuments) {
                    addDocumentToStore(document);
                }
                saveDocumentIndex();
            }
        });
    }

    /**
     * Reads the document's size_kb field and formats it with displaySizeForKb.
     */
    public static String displaySizeForDocument(AnodeObject documentProxy) {
        Double size_kb = documentProxy.getDouble("size_kb");
        return displaySizeForKb(size_kb);
    }

    /**
     * Divides by 1024 for each step up: 800 gives "800.0 kb", 1536 gives "1.5 mb" and 2097152
     * gives "2.0 gb". Gigabytes is the largest unit, and the default locale sets the decimal
     * separator.
     */
    public static String displaySizeForKb(Double size_kb) {
        String displaySize;
        if (size_kb < 1024) {
            displaySize = String.format(Locale.getDefault(), "%.1f kb", size_kb);
        } else {
            size_kb = size_kb / 1024;
            if (size_kb < 1024) {
                displaySize = String.format(Locale.getDefault(), "%.1f mb", size_kb);
            } else {
                size_kb = size_kb / 1024;
                displaySize = String.format(Locale.getDefault(), "%.1f gb", size_kb);
            }
        }
        return displaySize;
    }

    /**
     * Linear scan for the entry whose request_id string equals the given one; returns null when
     * none matches.
     */
    private JSONObject documentInfoForRequestId(String requestId) {
        Iterator<?> keys = documentIndex.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONObject documentInfo = documentIndex.optJSONObject(key);
            if ((documentInfo != null) && requestId.equals(documentInfo.optString("request_id"))) {
                return documentInfo;
            }
        }
        return null;
    }

    /**
     * Handles the DownloadManager completion broadcast; the id extra defaults to 0 when absent.
     * The refresh runs on a background task because it queries the download provider. It changes
     * only the in-memory index.
     */
    public void onDownloadComplete(Intent intent) {
        final Long requestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                // Refresh download status.
                refreshDownloadStatus(requestId);
                return null;
            }
        }.execute();
    }

    /**
     * Refreshes the download state of each entry, then saves so the file URIs found here persist.
     */
    public void refreshDownloadStatus() {
        Iterator<?> keys = documentIndex.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONObject documentInfo = documentIndex.optJSONObject(key);
            if ((documentInfo != null) && (documentInfo.optString("request_id") != null)) {
                // Refresh status.
                refreshDownloadStatus(Long.parseLong(documentInfo.optString("request_id")));
            }
        }
        saveDocumentIndex();
    }

    /**
     * Asks DownloadManager about one request. If it finished successfully, stores its local URI as
     * the matching entry's file_uri. Pending or failed downloads leave the entry as it is. It
     * changes only the in-memory index and does not save.
     */
    public void refreshDownloadStatus(Long requestId) {
        documentIndexLock.lock();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloadQuery = downloadManager.query(new DownloadManager.Query().setFilterById(requestId));
        // An id DownloadManager doesn't know gives an empty cursor, so nothing changes.
        if (downloadQuery.moveToFirst()) {
            Integer downloadStatus = downloadQuery.getInt(downloadQuery.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Integer downloadReason = downloadQuery.getInt(downloadQuery.getColumnIndex(DownloadManager.COLUMN_REASON));
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                // Update file uri.
                Uri fileUri = Uri.parse(downloadQuery.getString(downloadQuery.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                JSONObject documentInfo = documentInfoForRequestId(requestId.toString());
                if ((documentInfo != null) && (fileUri != null)) {
                    try {
                        documentInfo.put("file_uri", fileUri.toString());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        }
        downloadQuery.close();
        documentIndexLock.unlock();
    }

    /**
     * Returns null until a download has succeeded and refreshDownloadStatus has recorded it.
     */
    public String getFileUriForDocument(AnodeObject document) {
        JSONObject documentInfo = documentIndex.optJSONObject(document.getObjectId().toString());
        if ((documentInfo != null) && (documentInfo.opt("file_uri") != null)) {
            return documentInfo.optString("file_uri");
        }
        return null;
    }

    /**
     * Free space on the volume holding the external document_store directory, computed as
     * available blocks times block size and formatted for display.
     */
    public String availableStorage() {
        File pathname = context.getExternalFilesDir("document_store");
        StatFs stat = new StatFs(pathname.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }
}
