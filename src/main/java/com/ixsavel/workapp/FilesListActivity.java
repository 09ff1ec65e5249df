/*
 * Lets the user browse device storage, Google Drive, Dropbox or OneDrive, picks the source from
 * the static CommonMethods.eFileOption, and returns the chosen file's local path and extension to
 * the calling activity. onCreate connects to the selected source. Each helper (FileExplorer,
 * AppGoogleDrive, AppDropBox, AppOneDrive) reports back through the listener callbacks implemented
 * here, and these callbacks replace fileInfoList and bind a FileListAdapter. csCurrentFolder is
 * the shared navigation state. Storage walks up by parent path, Google Drive keeps a trail in
 * googleFolderIds, and OneDrive keeps a stack of earlier folders. Dropbox instead opens a fresh
 * instance of this activity for each folder and relays its result under FILE_LIST_INTENT. Every
 * exit goes through backToPreviousActivity.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import androidx.activity.ComponentActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.microsoft.services.msa.LiveAuthClient;
import com.microsoft.services.msa.LiveAuthException;
import com.microsoft.services.msa.LiveAuthListener;
import com.microsoft.services.msa.LiveConnectSession;
import com.microsoft.services.msa.LiveStatus;
import com.ixsavel.classes.FileInfo;
import com.ixsavel.dropbox.AppDropBox;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppGoogleDrive;
import com.ixsavel.utils.AppOneDrive;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Implements every helper's listener, so list results, download results and failures from all four
 * sources arrive as callbacks on this activity.
 */
public class FilesListActivity extends ComponentActivity implements AppGoogleDrive.GoogleDriveListener,
        AppDropBox.DropBoxListener, FileExplorer.FileExplorerListener, AppOneDrive.OneDriveListener {

    ImageView btn_cancel;
    TextView text_title;
    ListView files_list;
    /**
     * Rebuilt by each callback that delivers a non-empty list; it stays null until the first such
     * result.
     */
    public FileListAdapter fileListAdapter = null;
    /**
     * Assigned in init(); all helpers and dialogs use it as their Context, so it must be set
     * before any source is contacted.
     */
    FilesListActivity myContext;
    /**
     * The adapter reads this field directly rather than the list it was built with, so replacing
     * it changes what the list shows on its next redraw.
     */
    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    MyPreferences myPreferences = new MyPreferences(myContext);
    boolean isDropBoxLoggedIn = false;
    /**
     * Preferences file and keys that hold the Dropbox token. storeAuth writes them and loadAuth
     * reads them, and the key value "oauth2:" marks the secret as an OAuth 2 token.
     */
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    /**
     * Set to true by initDropBox before authentication starts. While it stays true, onResume keeps
     * retrying ConnectToDropBox, which covers the user returning from the Dropbox sign-in screen.
     */
    boolean isSessionExpired = false;

    /*=========Stuff for Google Drive===================*/
    final int FILE_LIST_INTENT = 1003;
    /**
     * Created in ConnectToGoogleDrive; the account name is attached only after the account picker
     * returns.
     */
    private GoogleAccountCredential mGoogleCredential;
    /**
     * Request codes that onActivityResult dispatches on.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final int RESULT_STORE_FILE = 4;
    /**
     * Static, so the service built after account selection is shared by every instance of this
     * activity.
     */
    private static Drive mGoogleDriveService;
    private static final String[] GOOGLE_DRIVE_SCOPES = {"https://www.googleapis.com/auth/drive"};
    AppDropBox appDropBox = null;
    FileExplorer fileExplorer = null;
    AppGoogleDrive appGoogleDrive = null;
    /**
     * Has the same value 3 as the literal case in onActivityResult, which relists the current
     * Google Drive folder.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;
    /*================================================ */


    /*============for OneDrive ===================*/
    private static final List<String> ONE_DRIVE_SCOPES = Arrays.asList(
            "wl.signin",
            "onedrive.readwrite"
    );
    /**
     * Created anew by every getFilesFromOneDrive call; a file click uses the latest one to
     * download.
     */
    AppOneDrive appOnDrive = null;
    LiveAuthClient mAuthClient = null;
    /**
     * Stays null until login reports CONNECTED; without it getFilesFromOneDrive does nothing.
     */
    LiveConnectSession mAuthSession = null;
    /*========= ===================*/

    String csCurrentFolder = "";
    /**
     * Trail of Google Drive folder ids from "root" to the current folder. Its last element always
     * equals csCurrentFolder after setGoogleParentFolder, so going back removes the last id and
     * reopens the new last one.
     */
    ArrayList<String> googleFolderIds = new ArrayList<>();
    /**
     * Holds the OneDrive folder ids the user came from; one is pushed on entering a folder and
     * popped on going back.
     */
    Stack<String> oneDriveFolderStack = new Stack<>();

    /**
     * Retries the Dropbox listing when the activity comes back to the foreground, for example
     * after the OAuth screen, but only while the session is still marked as not valid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox &&
                isSessionExpired) {
            ConnectToDropBox();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_list);
        Logger.writeErrorLog(this, this.getClass().getSimpleName()
                + ": class started");
        // Binds the views before the source is chosen, because every branch below writes
        // text_title.
        init();

        // Only a nested Dropbox instance receives "folderId"; on a first launch there are no
        // extras and the listing starts at the top level.
        if (getIntent().getExtras() != null) {
            csCurrentFolder = getIntent().getExtras().getString("folderId");
        }

        // getString returns null when the extras exist but lack "folderId".
        if (csCurrentFolder == null)
            csCurrentFolder = "";

        // Without a network only the message box appears and no source is contacted, including
        // device storage.
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);

        } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eGoogleDrive) {
            text_title.setText(getResources().getString(R.string.id_google_drive));
            ConnectToGoogleDrive();

        } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox) {
            text_title.setText(getResources().getString(R.string.id_dropbox));
            initDropBox();
        } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eMemory) {
            text_title.setText(getResources().getString(R.string.id_device_storage));
            GetFileFromStorage();

        } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eOneDrive) {
            text_title.setText(getResources().getString(R.string.id_onedrive));
            ConnectToOneDrive();
        }
    }

    /**
     * The settings item is consumed with no action; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void init() {
        myContext = this;
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        text_title = (TextView) findViewById(R.id.textTitle);
        files_list = (ListView) findViewById(R.id.files_list);

        // Applies the same navigation rules as onBackPressed. It steps up one level inside a
        // folder and returns a cancelled result at the top level.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (csCurrentFolder.length() > 0) {
                    // Each Dropbox folder is a separate instance, so cancelling here finishes only
                    // this level. The parent instance ignores a RESULT_CANCELED under
                    // FILE_LIST_INTENT and stays on its own list.
                    if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox) {
                        backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eMemory) {
                        // Moves up one directory, so "/storage/emulated/0/Docs" becomes
                        // "/storage/emulated/0". At "/" the parent is null, so csCurrentFolder
                        // resets to "" and the explorer lists its default starting point.
                        File file = new File(csCurrentFolder);
                        file = file.getParentFile();
                        if (file == null)
                            csCurrentFolder = null;
                        else
                            csCurrentFolder = file.getAbsolutePath();

                        Log.e(AppConstants.TAG, "csCurrentFolder  =  " + csCurrentFolder);

                        if (csCurrentFolder != null && csCurrentFolder.length() > 0)
                            getFileFromExplorer(new File(csCurrentFolder));
                        else {
                            csCurrentFolder = "";
                            getFileFromExplorer(null);
                        }
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eGoogleDrive) {

                        // Drops the current id from the trail and reopens the one before it; for
                        // example, [root, A, B] becomes [root, A] and then A is listed. At "root"
                        // the activity exits instead.
                        if (csCurrentFolder != null && !csCurrentFolder
                                .equalsIgnoreCase("root")) {
                            googleFolderIds.remove(googleFolderIds.size() - 1);
                            csCurrentFolder = googleFolderIds.get(googleFolderIds.size() - 1);
                            getFilesFromGoogleDrive();
                        } else {
                            csCurrentFolder = "";
                            backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                        }
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eOneDrive) {

                        // Pops the folder that was current before this one was entered. At "root"
                        // the activity returns a cancelled result.
                        if (csCurrentFolder != null && !csCurrentFolder
                                .equalsIgnoreCase("root")) {
                            csCurrentFolder = oneDriveFolderStack.pop();
                            getFilesFromOneDrive();
                        } else {
                            csCurrentFolder = "";
                            backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                        }
                    }
                } else {
                    backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                }

            }
        });
    }

    private void initDropBox() {
        // Marked true before the credential check so that, if OAuth must start, onResume retries
        // the listing once the user returns.
        isSessionExpired = true;
        appDropBox = new AppDropBox(myContext);
        appDropBox.setListener(FilesListActivity.this);
        // With stored credentials the listing starts at once; otherwise the Dropbox OAuth 2 flow
        // starts with the app key.
        if (appDropBox.getCredentials()) {
            isSessionExpired = false;
            getFilesFromDropBox();
        } else {
            appDropBox.startOAuth2Authentication(myContext, AppConstants.DROP_BOX_APP_KEY, null);
        }
    }

    @Override
    public void onBackPressed() {
        if (csCurrentFolder.length() > 0) {
            if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox) {
                backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
            } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eMemory) {
                File file = new File(csCurrentFolder);
                file = file.getParentFile();
                if (file == null)
                    csCurrentFolder = null;
                else
                    csCurrentFolder = file.getAbsolutePath();

                Log.e(AppConstants.TAG, "csCurrentFolder  =  " + csCurrentFolder);

                if (csCurrentFolder != null && csCurrentFolder.length() > 0)
                    getFileFromExplorer(new File(csCurrentFolder));
                else {
                    csCurrentFolder = "";
                    getFileFromExplorer(null);
                }
            } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eGoogleDrive) {

                if (csCurrentFolder != null && !csCurrentFolder
                        .equalsIgnoreCase("root")) {
                    googleFolderIds.remove(googleFolderIds.size() - 1);
                    csCurrentFolder = googleFolderIds.get(googleFolderIds.size() - 1);
                    getFilesFromGoogleDrive();
                } else {
                    csCurrentFolder = "";
                    backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                }
            } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eOneDrive) {

                if (csCurrentFolder != null && !csCurrentFolder
                        .equalsIgnoreCase("root")) {
                    csCurrentFolder = oneDriveFolderStack.pop();
                    getFilesFromOneDrive();
                } else {
                    csCurrentFolder = "";
                    backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                }
            }
        } else {
            backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String csTempFilePath = "";
        String csFileExtension = "";
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A successful pick builds the Drive service for that account and lists the root.
                // A RESULT_OK without an account name leaves the screen as it is, and any other
                // outcome cancels back to the caller.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mGoogleCredential.setSelectedAccountName(accountName);
                        mGoogleDriveService = getDriveService(mGoogleCredential);
                        // Seeds the folder trail with "root". The duplicate check in
                        // setGoogleParentFolder keeps a second authorization from adding it twice.
                        setGoogleParentFolder("root");
                        getFilesFromGoogleDrive();
                    }
                } else {
                    backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                }
                break;

            case REQUEST_AUTHORIZATION:
                // After the user grants access, listing restarts at root; a refusal shows the
                // account picker again.
                if (resultCode == RESULT_OK) {
                    setGoogleParentFolder("root");
                    getFilesFromGoogleDrive();
                } else {
                    startActivityForResult(mGoogleCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
                break;
            case (3):
                if (resultCode == Activity.RESULT_OK) {
                    getFilesFromGoogleDrive();
                }
                break;
            // A nested Dropbox instance picked a file, so its path and extension are passed up
            // with the same result code. This unwinds the chain of instances back to the original
            // caller, and cancelled results are ignored so this level stays open.
            case FILE_LIST_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    csTempFilePath = bundle.getString("csTempFilePath");
                    csFileExtension = bundle.getString("csFileExtension");

                    if (csTempFilePath == null)
                        csTempFilePath = "";

                    if (csFileExtension == null)
                        csFileExtension = "";

                    backToPreviousActivity(resultCode, csTempFilePath, csFileExtension);

                }
                break;

        }


    }


/*===============================FOR ONE DRIVE FILE SYNC=========================================================*/

    public void ConnectToOneDrive() {

        // Creates the OneDrive auth client; the login call below requests ONE_DRIVE_SCOPES and
        // reports back to the listener defined here.
        mAuthClient = new LiveAuthClient(this, "YOUR_ONEDRIVE_CLIENT_ID",
                Arrays.asList(new String[]
                        {
                                "onedrive.readwrite", "onedrive.appfolder"
                        }));

        LiveAuthListener listener = new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status,
                                       LiveConnectSession session, Object userState) {
                // Only a CONNECTED status stores the session and lists the root; any other status
                // leaves the list empty.
                if (status == LiveStatus.CONNECTED) {

                    mAuthSession = session;
                    csCurrentFolder = "root";
                    getFilesFromOneDrive();

                }
            }

            @Override
            public void onAuthError(LiveAuthException exception,
                                    Object userState) {
                // An authentication error closes the picker with a cancelled result.
                exception.printStackTrace();
                backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
            }
        };
        mAuthClient.login(this, ONE_DRIVE_SCOPES, listener);
    }

    public void getFilesFromOneDrive() {
        // Creates a new AppOneDrive for each request and lists csCurrentFolder; nothing happens
        // until login has stored a session.
        if (mAuthSession != null) {
            appOnDrive = new AppOneDrive(myContext, mAuthSession);
            appOnDrive.getAllFilesFromOneDrive(csCurrentFolder);
            appOnDrive.setOneDriveListener(myContext);
        }
    }

    @Override
    public void onGetOneDriveFileList(ArrayList<FileInfo> fileInfoList) {
        // Only a non-empty result builds and binds a fresh adapter. An empty one just replaces
        // fileInfoList, and the storage callback below is the only one that also notifies in that
        // case.
        this.fileInfoList = fileInfoList;
        if (fileInfoList.size() > 0) {
            fileListAdapter = new FileListAdapter(myContext, this.fileInfoList);
            files_list.setAdapter(fileListAdapter);
            fileListAdapter.setNotifyOnChange(true);
        }
    }

    @Override
    public void onGetOneDriveFileListFailed(String csMessage) {
        // Failures with a null or empty message are ignored silently.
        if (csMessage != null && csMessage.length() > 0)
            showFailedMessageBox("", csMessage);
    }

    @Override
    public void onFileDownloadFromOneDrive(String csFilePath, String csFileExtension) {
        // The existence check only logs; the path is returned with RESULT_OK either way.
        Log.e(AppConstants.TAG, "downloaded OneDrive File Path is = " + csFilePath);
        File f = new File(csFilePath);
        if (f.exists())
            Log.e(AppConstants.TAG, "downloaded OneDrive File exist ");

        backToPreviousActivity(Activity.RESULT_OK, csFilePath, csFileExtension);
    }


    @Override
    public void onFileDownloadFromOneDriveFailed(String csMessage) {
        if (csMessage != null && csMessage.length() > 0)
            showFailedMessageBox("", csMessage);
    }


/*===============================FOR EXPLORER FILE FETCH=========================================================*/

    public void GetFileFromStorage() {

        // Lists storage at once if read access is already granted. Otherwise it asks for the
        // permission with request code 100, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);

        } else {
            getFileFromExplorer(null);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100:
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getFileFromExplorer(null);

                } else {
                    // showPermissionPopup shows its dialog only when no rationale is reported.
                    // After a plain denial the list therefore stays empty and no dialog appears.
                    showPermissionPopup();
                }
                return;

        }
    }

    /**
     * Builds a comma-separated list of permissions the user must grant in settings, then trims the
     * trailing ", ". For example, "Storage, " becomes "Storage". The dialog appears only when
     * READ_EXTERNAL_STORAGE is not granted and the system reports no rationale to show.
     */
    public void showPermissionPopup() {

        int nstate = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        String csList = "";
        if (nstate != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale
                (myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            csList += getResources().getString(R.string.id_storage) + ", ";
        }

        if (csList.length() > 0) {
            // Cuts the two characters of the trailing ", ".
            int nIndex = csList.length() - 2;
            csList = csList.substring(0, nIndex);

            csList = String.format(getResources().getString(R.string.id_permission_denied_msg)
                    , csList);

            // The dialog's only button dismisses it and leaves the activity open.
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csList);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int nRow) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }


    public void getFileFromExplorer(File rootList) {
        // A single FileExplorer is created lazily and reused for every later listing; null asks it
        // for its default starting location.
        if (fileExplorer == null) {
            fileExplorer = new FileExplorer(myContext);
            fileExplorer.setListener(FilesListActivity.this);
        }
        fileExplorer.getFilesList(rootList);
    }

    @Override
    public void onGetExplorerFileList(ArrayList<FileInfo> fileInfoList) {
        // An empty result notifies the existing adapter. Because getCount reads this field, the
        // previous rows vanish and the folder shows as empty.
        this.fileInfoList = fileInfoList;
        if (fileInfoList.size() > 0) {
            fileListAdapter = new FileListAdapter(myContext, this.fileInfoList);
            files_list.setAdapter(fileListAdapter);
            fileListAdapter.setNotifyOnChange(true);
        } else if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
    }


/*===============================FOR GOOGLE DRIVE FILE SYNC=========================================================*/

    public void ConnectToGoogleDrive() {

        try {
            // Requests full Drive scope and shows the account picker; the choice arrives under
            // REQUEST_ACCOUNT_PICKER. A failure here only shows a toast and leaves the activity
            // open.
            mGoogleCredential = GoogleAccountCredential.usingOAuth2(this,
                    Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));
            startActivityForResult(mGoogleCredential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);

        } catch (Exception e) {
            Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    public void setGoogleParentFolder(String csCurrentFolder) {
        // Makes the id current, then appends it to the trail unless it already ends the trail
        // (ignoring case). For example, with [root], setting "root" changes nothing, while setting
        // "X" gives [root, X].
        this.csCurrentFolder = csCurrentFolder;

        if (googleFolderIds.size() > 0 && googleFolderIds
                .get(googleFolderIds.size() - 1).equalsIgnoreCase(this.csCurrentFolder))
            return;

        googleFolderIds.add(this.csCurrentFolder);
    }

    public void getFilesFromGoogleDrive() {
        // The helper is built once with the credential and service that exist at that moment, so
        // the first call must come after account selection has set mGoogleDriveService. An empty
        // folder id sends no request.
        if (appGoogleDrive == null) {
            appGoogleDrive = new AppGoogleDrive(mGoogleCredential,
                    mGoogleDriveService, myContext);
            appGoogleDrive.setListener(FilesListActivity.this);
        }
        if (csCurrentFolder != null && csCurrentFolder.length() > 0)
            appGoogleDrive.getDriveContents(csCurrentFolder);
    }

    private Drive getDriveService(GoogleAccountCredential credential) {
        // Builds a Drive client on Android's HTTP transport with Gson for JSON, using the package
        // name as the application name.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setApplicationName(myContext.getPackageName())
                .build();
    }


    @Override
    public void onGetGoogleDriveFileList(ArrayList<FileInfo> fileInfoList) {
        // Same binding rule as the other list callbacks: only a non-empty list replaces the
        // adapter.
        this.fileInfoList = fileInfoList;
        if (fileInfoList.size() > 0) {
            fileListAdapter = new FileListAdapter(myContext, this.fileInfoList);
            files_list.setAdapter(fileListAdapter);
            fileListAdapter.setNotifyOnChange(true);

        }
    }

    @Override
    public void onGetFileListFailed(boolean isNeedAuthorisation, String csMessage, Intent intentParent) {
        // When Drive needs user consent, the helper supplies the intent to show. Its result
        // returns under REQUEST_AUTHORIZATION, which either retries from root or reopens the
        // account picker.
        if (isNeedAuthorisation) {
            startActivityForResult(intentParent, REQUEST_AUTHORIZATION);
        } else {
            if (csMessage != null && csMessage.length() > 0)
                showFailedMessageBox("", csMessage);
        }
    }

    @Override
    public void onFileDownloadFromGoogleDrive(String csFilePath, String csFileExtension) {
        Log.e(AppConstants.TAG, "downloaded Google Drive File Path is = " + csFilePath);
        File f = new File(csFilePath);
        if (f.exists())
            Log.e(AppConstants.TAG, "downloaded Google Drive File exist ");

        // The downloaded copy's local path becomes the picker's result.
        backToPreviousActivity(Activity.RESULT_OK, csFilePath, csFileExtension);
    }

    @Override
    public void onFileDownloadFromGoogleDriveFailed(String csMessage) {

        if (csMessage != null && csMessage.length() > 0)
            showFailedMessageBox("", csMessage);
    }

    @Override
    public void onSignedIn(boolean isSignedIn) {
        // Sign-in to Google Drive was cancelled or failed: there is nothing to pick from.
        if (!isSignedIn)
            finish();
    }

    /*===============================FOR DROPBOX FILE SYNC=========================================================*/

    private void ConnectToDropBox() {
        // Runs on resume; lists the current folder only once credentials are available. Otherwise
        // isSessionExpired stays true, so the next resume tries again.
        if (appDropBox.getCredentials()) {
            isSessionExpired = false;
            getFilesFromDropBox();
        }
    }

    private AndroidAuthSession buildSession() {
        // Builds a Dropbox session from the app key pair and loads any stored token into it.
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    private void loadAuth(AndroidAuthSession session) {
        // Missing or empty stored values mark the session as expired and leave it without a token.
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) {
            isSessionExpired = true;
            return;
        }

        if (key.equals("oauth2:")) {
            // If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
            session.setOAuth2AccessToken(secret);
        } else {
            // Still support using old OAuth 1 tokens.
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }


    /**
     * Saves the OAuth 2 token under the "oauth2:" marker when present, otherwise the OAuth 1 key
     * and secret. If the session holds neither, nothing is written, and commit writes the values
     * synchronously.
     */
    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();
            return;
        }
        // Store the OAuth 1 access token, if there is one.
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
            edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
            edit.commit();
            return;
        }
    }

    public void getFilesFromDropBox() {
        try {
            // Requests the listing of csCurrentFolder; any exception is only logged, and the list
            // stays as it was.
            appDropBox.getListFromDropBox(null, csCurrentFolder);
        } catch (Exception e) {
            Log.e(AppConstants.TAG, "Exception while starting resolution activity", e);
        }
    }

    @Override
    public void onGetDropBoxFileList(ArrayList<FileInfo> fileInfoList) {
        // Only a non-empty result rebinds the list.
        this.fileInfoList = fileInfoList;
        if (fileInfoList.size() > 0) {
            fileListAdapter = new FileListAdapter(myContext, this.fileInfoList);
            files_list.setAdapter(fileListAdapter);
            fileListAdapter.setNotifyOnChange(true);
        }
    }

    @Override
    public void onGetDropBoxFileListFailed(String csMessage) {
        if (csMessage != null && csMessage.length() > 0)
            showFailedMessageBox("", csMessage);
    }

    @Override
    public void onFileDownloadFromDropBox(String csFilePath, String csFileExtension) {
        Log.e(AppConstants.TAG, "downloaded Dropbox File Path is = " + csFilePath);
        File f = new File(csFilePath);
        if (f.exists())
            Log.e(AppConstants.TAG, "downloaded Dropbox File exist ");

        // Hands the downloaded file's local path back to the caller, or to a parent instance that
        // relays it under FILE_LIST_INTENT.
        backToPreviousActivity(Activity.RESULT_OK, csFilePath, csFileExtension);
    }

    @Override
    public void onFileDownloadFromDropBoxFailed(String csMessage) {
        // Shows the failure dialog, whose OK button moves up one Dropbox folder or exits.
        if (csMessage != null && csMessage.length() > 0)
            showFailedMessageBox("", csMessage);
    }


    /**
     * Resource id 0 is passed because getView inflates my_file_row itself. Rows are taken from the
     * outer fileInfoList, which is the same list given to the constructor because every callback
     * assigns the field before building the adapter.
     */
    public class FileListAdapter extends ArrayAdapter<FileInfo> {

        public FileListAdapter(Context context, ArrayList<FileInfo> files) {
            super(context, 0, files);
        }

        @Override
        public int getCount() {
            // Counts the outer field, so an adapter bound to an earlier list reports the size of
            // the current one.
            return fileInfoList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final FileInfo fileInfo = fileInfoList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_file_row, parent, false);
            // Lookup view for data population
            TextView text_file_name = (TextView) convertView.findViewById(R.id.text_file_name);
            TextView text_date = (TextView) convertView.findViewById(R.id.text_date);
            TextView text_file_size = (TextView) convertView.findViewById(R.id.text_file_size);
            ImageView file_image = (ImageView) convertView.findViewById(R.id.file_image);
            ImageView img_right_arrow = (ImageView) convertView.findViewById(R.id.img_right_arrow);
            // The arrow is hidden by default and shown only for folders.
            img_right_arrow.setVisibility(View.GONE);

            // Folder rows set only the name; the date and size fields keep the layout's defaults.
            if (fileInfo.isDir) {
                file_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.folder_image, myContext));
                img_right_arrow.setVisibility(View.VISIBLE);
                text_file_name.setText(fileInfo.csFileName);
            } else {

                // Chooses the icon by extension: pdf, or doc and docx. Any other extension keeps
                // the layout's image, and csFileExtension must be non-null for files.
                if (fileInfo.csFileExtension.equalsIgnoreCase("pdf")) {
                    file_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pdf_image, myContext));
                } else if (fileInfo.csFileExtension.equalsIgnoreCase("doc") || fileInfo.csFileExtension
                        .equalsIgnoreCase("docx")) {
                    file_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.word_image, myContext));
                }
                text_file_name.setText(fileInfo.csFileName);
                text_date.setText(CommonMethods.convertDateToString(fileInfo.fileDate));
                // Formats the byte count with getFileSize, for example 1536 bytes gives "1 KB".
                text_file_size.setText(getFileSize(fileInfo.nFileSize));
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox) {
                        // A Dropbox file is downloaded, and the result comes back through
                        // onFileDownloadFromDropBox. A folder opens a nested instance with its
                        // path as "folderId".
                        if (!fileInfo.isDir) {
                            appDropBox.downloadFile(fileInfo);
                        } else {
                            csCurrentFolder = fileInfo.csFilePath;
                            Intent intent = new Intent(myContext, FilesListActivity.class);
                            intent.putExtra("folderId", fileInfo.csFilePath);
                            startActivityForResult(intent, FILE_LIST_INTENT);
                        }
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eMemory) {
                        // A local file needs no download, so its path is returned directly. A
                        // folder is listed in place and becomes the new csCurrentFolder.
                        if (!fileInfo.isDir) {
                            String csPath = fileInfo.csFilePath;
                            backToPreviousActivity(Activity.RESULT_OK, csPath, fileInfo.csFileExtension);
                        } else {
                            csCurrentFolder = fileInfo.csFilePath;
                            getFileFromExplorer(new File(fileInfo.csFilePath));
                        }
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eGoogleDrive) {

                        // A Drive file is downloaded using its csFilePath. A folder's csFolderID
                        // is appended to the trail and then listed.
                        if (!fileInfo.isDir) {
                            appGoogleDrive.downloadFileFromList(
                                    fileInfo.csFilePath, fileInfo.csFileName, fileInfo.csFileExtension);
                        } else {
                            setGoogleParentFolder(fileInfo.csFolderID);
                            getFilesFromGoogleDrive();
                        }
                    } else if (CommonMethods.eFileOption == CommonMethods.FileOptions.eOneDrive) {

                        if (!fileInfo.isDir) {
                            appOnDrive.downloadFile(fileInfo.csFilePath, fileInfo.csFileName, fileInfo.csFileExtension);
                        } else {
                            // Pushes the current folder before switching, so going back can pop it
                            // again.
                            oneDriveFolderStack.push(csCurrentFolder);
                            csCurrentFolder = fileInfo.csFolderID;
                            getFilesFromOneDrive();
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Divides by 1024 up to four times, truncating at each step. For example, 1023 gives "1023
     * Bytes", and 5000000 gives 4882 and then "4 MB"; sizes above that stop at TB.
     */
    public String getFileSize(long length) {
        String csType = "Bytes";
        if (length >= 1024) {
            csType = "KB";
            length = length / 1024;
        }
        if (length >= 1024) {
            csType = "MB";
            length = length / 1024;
        }

        if (length >= 1024) {
            csType = "GB";
            length = length / 1024;
        }

        if (length >= 1024) {
            csType = "TB";
            length = length / 1024;
        }
        return String.valueOf(length) + " " + csType;
    }


    public void showFailedMessageBox(String csTitle, String csMessage) {
        // On OK at the top level the picker is cancelled. Inside a Dropbox folder the last path
        // segment is cut off and the parent is listed, so "/Docs/Reports" becomes "/Docs" and
        // "/Docs" becomes "". For other sources inside a folder the dialog only closes.
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(csTitle)
                .setMessage(csMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (csCurrentFolder.length() > 0) {
                            if (CommonMethods.eFileOption == CommonMethods.FileOptions.eDropBox) {
                                csCurrentFolder = csCurrentFolder.substring(0,
                                        csCurrentFolder.lastIndexOf("/"));

                                Log.e(AppConstants.TAG, "csCurrentFolder  =  " + csCurrentFolder);

                                if (csCurrentFolder == null)
                                    csCurrentFolder = "";

                                getFilesFromDropBox();
                            }
                        } else {
                            backToPreviousActivity(Activity.RESULT_CANCELED, "", "");
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void backToPreviousActivity(int nResult, String csFilePath, String csFileExtension) {
        // The extras are set even for cancellations, with empty strings, because the
        // FILE_LIST_INTENT handler reads them from any RESULT_OK intent.
        Intent intent = new Intent();
        intent.putExtra("csTempFilePath", csFilePath);
        intent.putExtra("csFileExtension", csFileExtension);
        setResult(nResult, intent);
        finish();
    }
}
