/*
 * Signs the user in to Google with the full Drive scope, lists the folder, PDF, Word and Google
 * Docs entries of a Drive folder, and downloads a file by URL into the app cache directory.
 * Sign-in either reuses the last signed-in account or goes through an activity-result launcher.
 * Both paths build a credential-backed Drive service in getFileList and then list the root folder.
 * Listing and downloading run on new threads that share the mDialog progress dialog and the
 * fileInfoList buffer with the code that later reports results to the GoogleDriveListener, which
 * must be set through setListener before any request starts.
 */
package com.ixsavel.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bitly.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.ixsavel.classes.FileInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;

public class AppGoogleDrive {

    /**
     * Drive client built in getFileList; listing and downloading both go through it, so
     * getFileList must run before either.
     */
    private Drive service;
    /**
     * Progress dialog of the latest listing or download; each new request replaces it, and the
     * result path dismisses whichever dialog is current at that moment.
     */
    private ProgressDialog mDialog;
    private GoogleAccountCredential mGoogleCredential;
    /**
     * Listing buffer that the worker thread in getDriveContents clears and refills, then passes by
     * reference to onGetGoogleDriveFileList, so the listener holds the same list a later listing
     * will clear.
     */
    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    private Activity activity;
    private GoogleDriveListener googleDriveListener = null;
    String csDropBoxRestorePath = "";
    int nDropBoxRestorePosition = -1;

    /**
     * Stores only the activity and credential; this constructor registers no sign-in launcher, so
     * signInActivityResult stays null for objects built this way.
     */
    public AppGoogleDrive(GoogleAccountCredential mGoogleCredential,Drive service,Activity activity) {
        this.activity = activity;
        this.mGoogleCredential = mGoogleCredential;
    }

    /**
     * Registers the sign-in result launcher at construction. ComponentActivity accepts
     * registration only before the activity reaches STARTED, so build this object early, such as
     * in onCreate, and pass an activity that is a ComponentActivity for the cast.
     */
    public AppGoogleDrive(Activity activity) {
        this.activity = activity;
        registerActivityResults();
    }

    GoogleSignInClient mGoogleSignInClient;

    /**
     * A previously signed-in account goes straight to building the service and listing root.
     * Otherwise the Google sign-in screen is launched, and the flow continues in the callback set
     * up by registerActivityResults.
     */
    public void SignInInWithGoogle(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null){

            GoogleSignInSuccessResponse googleSignInSuccessResponse = getGoogleSignInSuccessResponse(account);
            if (googleSignInSuccessResponse!=null)
                getFileList(googleSignInSuccessResponse);
        }
        else{
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            signInActivityResult.launch(signInIntent);
        }
    }
    /**
     * Builds the Drive client from the transport and request initializer of the sign-in response,
     * names it with the app name resource, then lists the folder with the Drive API alias "root",
     * the top of the user's My Drive.
     */
    public void getFileList(GoogleSignInSuccessResponse googleSignInSuccessResponse){

        service = new com.google.api.services.drive.Drive.Builder(
                googleSignInSuccessResponse.getTransport(),
                googleSignInSuccessResponse.getJsonFactory(),
                googleSignInSuccessResponse.getInitializer())
                .setApplicationName(activity.getString(R.string.app_name))
                .build();

        getDriveContents("root");
    }


    /**
     * Creates an OAuth2 credential for the Drive scope, bound to the signed-in account, with
     * exponential back-off for retries. The request initializer authorizes each HTTP request
     * through that credential and turns on request logging, so every call made through the built
     * service carries the account's token.
     */
    public GoogleSignInSuccessResponse getGoogleSignInSuccessResponse(GoogleSignInAccount acc){
        GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(DriveScopes.DRIVE))
                .setBackOff(new ExponentialBackOff());

        mCredential.setSelectedAccount(acc.getAccount());

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

        HttpRequestInitializer requestInitializer =
                request -> {
                    mCredential.initialize(request);
                    request.setLoggingEnabled(true);
                };


        return new GoogleSignInSuccessResponse(httpTransport,null,requestInitializer);
    }

    /**
     * Extracts the signed-in account from the sign-in result intent. Returns null when the task
     * fails with ApiException or yields no account, and callers then skip listing.
     */
    public GoogleSignInSuccessResponse googleSignInOnActivityResult(Intent data) {
        GoogleSignInSuccessResponse googleSignInSuccessResponse = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null){
                googleSignInSuccessResponse = getGoogleSignInSuccessResponse(account);

            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return googleSignInSuccessResponse;
    }

    /**
     * Callbacks for listing, downloading and sign-in outcomes. bTokenRequired is true only when
     * the user must grant access through the supplied intent; the failure paths that go through
     * OnFailedToFindList pass false and a null intent.
     */
    public static interface GoogleDriveListener extends EventListener {
        void onGetGoogleDriveFileList(ArrayList<FileInfo> fileInfoArrayList);
        void onGetFileListFailed(boolean bTokenRequired,String csMsg, Intent intent);
        void onFileDownloadFromGoogleDrive(String csFilePath,String csFileExtension);
        void onFileDownloadFromGoogleDriveFailed(String csMsg);
        void onSignedIn(boolean isSignedIn);
    }

    /**
     * Shows a non-cancelable progress dialog, then on a new thread queries Drive for the
     * non-trashed children of the folder whose ID is csFolderName. A child is kept only if it is a
     * folder, a Word or Google Docs document (typed "doc") or a PDF (typed "pdf"); any other MIME
     * type is skipped. On success the list reaches onGetGoogleDriveFileList through updateHandler.
     */
    public void getDriveContents(final String csFolderName){
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getResources().getString(com.ixsavel.workapp.R.string.id_loading));
        mDialog.setCancelable(false);
        mDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each listing starts from an empty buffer.
                fileInfoList.clear();
                Drive.Files files = service.files();
                Drive.Files.List request = null;

                boolean bReturn = true;
                do{
                        try {
                            request = files.list();
                            // Drive query syntax: the quoted ID must be among the file's parents,
                            // and the server leaves out trashed items.
                            request.setQ("'" + csFolderName + "" + "' in parents and trashed=false");
                            FileList fileList = request.execute();
                            for(int i=0;i<fileList.getFiles().size();i++){
                                File mGoogleFile = null;
                                mGoogleFile = fileList.getFiles().get(i);
                                // Client-side trash check as well; explicitly trashed files are
                                // skipped even if the server returns them.
                                boolean isTrashed = mGoogleFile.getExplicitlyTrashed();

                                if(!isTrashed){
                                    String csName = mGoogleFile.getName();
                                    String csType = mGoogleFile.getFileExtension();
                                    String csId = mGoogleFile.getId();
                                    DateTime mDateTime = mGoogleFile.getCreatedTime();
                                    // Creation time, in milliseconds since the epoch, becomes a
                                    // java.util.Date.
                                    Date dateCreated = new Date(mDateTime.getValue());
                                    String csMimeType = mGoogleFile.getMimeType();
                                    long nSize = mGoogleFile.getQuotaBytesUsed();
                                    boolean isFolder = false;

                                    boolean isoDcum =csMimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                    if (isoDcum || csMimeType.equalsIgnoreCase("application/msword") ||
                                            csMimeType.equalsIgnoreCase("application/vnd.google-apps.document") ||
                                            csMimeType.equalsIgnoreCase("application/pdf") ||
                                            csMimeType.equalsIgnoreCase("application/vnd.google-apps.folder")
                                    ){

                                        isFolder = csMimeType.equalsIgnoreCase("application/vnd.google-apps.folder");
                                        if(!isFolder){

                                            // Word formats and Google Docs collapse to the single
                                            // type "doc"; for example report.docx is stored with
                                            // type doc, not docx.
                                            if (csMimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                                                    csMimeType.equalsIgnoreCase("application/msword") || csMimeType.equalsIgnoreCase("application/vnd.google-apps.document")){
                                                csType = "doc";

                                            }
                                            else if (csMimeType.equalsIgnoreCase("application/pdf")){
                                                csType = "pdf";
                                            }
                                            else
                                                continue;
                                        }
                                        FileInfo fileInfo = new FileInfo(csName,"",csType,csId,dateCreated, nSize,isFolder);
                                        fileInfoList.add(fileInfo);
                                    }
                                    else
                                        continue;


                                }
                                else
                                    continue;
                            }

                            // Stores the next page token on the current request; the do-while
                            // condition reads it back to decide whether to run the body again.
                            request.setPageToken(fileList.getNextPageToken());
                        } catch (UserRecoverableAuthIOException e) {
                            e.printStackTrace();
                            bReturn = false;
                            googleDriveListener.onGetFileListFailed(true,e.getMessage(),e.getIntent());
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }catch (GoogleAuthIOException e) {
                            e.printStackTrace();
                            if (request!=null)
                                request.setPageToken(null);
                            bReturn = false;
                            OnFailedToFindList(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (request!=null)
                                request.setPageToken(null);
                            bReturn = false;
                            OnFailedToFindList(e.getMessage());
                        }
                    } while (request.getPageToken() != null &&
                            request.getPageToken().length() > 0);

                // bReturn stays true only when no auth or I/O exception was caught; success posts
                // message 1 to updateHandler, which dismisses the dialog and delivers the list.
                if(bReturn){
                    updateHandler.sendEmptyMessage(1);
                }
                else if(fileInfoList.size()>0){
                    OnFailedToFindList("");
                }
            }
        });
        thread.start();

    }


    /**
     * Posts to the main looper because the dialog and listener are UI objects; reports a failure
     * with bTokenRequired false and no intent.
     */
    public void OnFailedToFindList(String csReason){
        Handler mMainHandler = new Handler(activity.getMainLooper());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                googleDriveListener.onGetFileListFailed(false,csReason,null);
            }
        });

    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this object. Only what == 1 delivers the list; any other value just dismisses the
     * dialog.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            if(msg.what==1){
                googleDriveListener.onGetGoogleDriveFileList(fileInfoList);
            }
            else{

            }
        }
    };



    /**
     * Shows a progress dialog and, on a new thread, downloads downloadURL into the app cache
     * directory as csFileName. The GET goes through the Drive service's request factory, so the
     * credential initializer authorizes it, and service must already exist. The file name is
     * checked before any network call. The outcome is posted to the main looper as success with
     * the path and extension, or as failure with a message.
     */
    public void downloadFileFromList(final String downloadURL,String csFileName, final String csFileExtension){
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getResources().getString(com.ixsavel.workapp.R.string.id_loading));
        mDialog.setCancelable(false);
        mDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String csFilePath = "";
                HttpResponse resp = null;
                String errorMsg = "";
                try {
                    java.io.File cacheDir = activity.getCacheDir();
                    csFilePath = cacheDir.getAbsolutePath() + "/" + csFileName;
                    java.io.File f = new java.io.File(csFilePath);
                    // Rejects names that resolve outside the cache directory, such as "../x" or
                    // "sub/../../x", before anything is fetched or written.
                    if (!isInsideFolder(cacheDir, f)) {
                        throw new IOException("Invalid file name: " + csFileName);
                    }
                    resp = service.getRequestFactory().buildGetRequest(new GenericUrl(downloadURL)).execute();
                    InputStream is = resp.getContent();
                    try {
                        // storeFile returns an empty string on success and the error message
                        // otherwise; the finally block closes the response stream even when
                        // storing fails.
                        errorMsg = storeFile(f, is);
                    } finally {
                        is.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }

                // Any non-empty message, whether from storeFile or a caught IOException, means
                // failure.
                if(errorMsg.length() > 0){
                    OnFailedDownload(errorMsg);
                }
                else {
                    OnDownloadSuccess(csFilePath,csFileExtension);
                }
            }
        });
        thread.start();
    }


    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. Appending the
     * separator makes the folder itself and sibling names fail: with base /a/cache, /a/cache/f.pdf
     * passes but /a/cache2/f.pdf and /a/cache do not.
     */
    private static boolean isInsideFolder(java.io.File folder, java.io.File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + java.io.File.separator);
    }

    /**
     * Copies the stream into f in 1024-byte chunks, overwriting any existing file. Returns "" on
     * success, or the message of the first error from opening, writing, flushing or closing. The
     * input stream is left for the caller to close.
     */
    private String storeFile(java.io.File f, InputStream is) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        try {
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            try {
                // A return from this finally block overrides the try's outcome, so a close error
                // is reported even after a successful copy.
                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }
        }
        return "";
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts to the main looper to dismiss the dialog and hand the cached file path and extension
     * to the listener.
     */
    public void OnDownloadSuccess(String csFilePath,String csFileExtension){
        Handler mMainHandler = new Handler(activity.getMainLooper());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                googleDriveListener.onFileDownloadFromGoogleDrive(csFilePath,csFileExtension);
            }
        });

    }

    /**
     * Same main-looper hand-off for a failed download, passing the error message on.
     */
    public void OnFailedDownload(String csReason){
        Handler mMainHandler = new Handler(activity.getMainLooper());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                googleDriveListener.onFileDownloadFromGoogleDriveFailed(csReason);
            }
        });
    }

    ActivityResultLauncher<Intent> signInActivityResult = null;
    /**
     * On RESULT_OK the callback copies any account-name extra onto mGoogleCredential, then parses
     * the sign-in result and, if an account came back, builds the service and lists root. Any
     * other result code reports onSignedIn(false).
     */
    public void registerActivityResults() {
        signInActivityResult = ((ComponentActivity) activity).registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes

                            String accountName = result.getData().getStringExtra(
                                    AccountManager.KEY_ACCOUNT_NAME);


                            if (accountName != null){
                                mGoogleCredential.setSelectedAccountName(accountName);
                            }


                            GoogleSignInSuccessResponse googleSignInSuccessResponse = googleSignInOnActivityResult(result.getData());
                            if (googleSignInSuccessResponse!=null){
                                getFileList(googleSignInSuccessResponse);
                            }
                        }
                        else{
                            googleDriveListener.onSignedIn(false);
                        }
                    }
                });

    }

    /**
     * Set this before any listing, download or sign-in flow, because every result path calls the
     * listener without a null check.
     */
    public void setListener(GoogleDriveListener listener){
        googleDriveListener = listener;
    }
}
