/*
 * Offers two ways for the host activity to pick documents. getFilesList() opens the system
 * document picker for PDF and Word files. Its result callback copies the chosen file into the app
 * cache and passes the copy's path to onFileSelect. getFilesList(File) lists one folder directly
 * and returns the entries at once through onGetExplorerFileList. The activity must be a
 * ComponentActivity, and the launcher is registered in the constructor.
 */
package com.ixsavel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import com.ixsavel.classes.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

public class FileExplorer {
    Activity activity;
    ActivityResultLauncher<Intent> localFilesActivityResult = null;

    //Event
    FileExplorerListener fileExplorerListener = null;

    public FileExplorer(Activity myActivity) {
        activity = myActivity;
        // AndroidX requires registration before the activity reaches STARTED, so the explorer has
        // to be created early, for example in onCreate.
        registerActivityResults();
    }

    public void getFilesList() {
        // setType gives the base type, and EXTRA_MIME_TYPES widens the accepted set to all four
        // types.
        String[] mimeTypes = new String[]{"application/pdf","application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-word.document.macroenabled.12"};
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result arrives later, in the callback set up by registerActivityResults.
        localFilesActivityResult.launch(intent);
    }

    /**
     * Lists a device folder for v1 FilesListActivity: sub-folders plus PDF and Word files, the
     * types getFilesList() offers. A null folder lists the external storage root.
     */
    public void getFilesList(File folder) {
        if (folder == null)
            folder = Environment.getExternalStorageDirectory();

        ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        File[] files = folder.listFiles();
        // listFiles returns null for an unreadable path or one that is not a folder; the listener
        // is then called with an empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isHidden())
                    continue;
                String name = file.getName();
                // Without a dot, lastIndexOf returns -1, so the whole name becomes the extension.
                // For example, "notes" yields "notes" and is skipped, while "Report.PDF" yields
                // "PDF" and matches.
                String extension = name.substring(name.lastIndexOf(".") + 1);
                if (file.isDirectory()) {
                    // Folders are listed whatever their name, with their child count (0 if it
                    // cannot be read). Files carry their size instead.
                    String[] children = file.list();
                    fileInfoList.add(new FileInfo(name, file.getAbsolutePath(), "", "", new Date(file.lastModified()), 0, true, children == null ? 0 : children.length));
                } else if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                    fileInfoList.add(new FileInfo(name, file.getAbsolutePath(), extension, "", new Date(file.lastModified()), file.length(), false));
                }
            }
        }
        // The listener is called synchronously on the caller's thread, so setListener must come
        // first.
        fileExplorerListener.onGetExplorerFileList(fileInfoList);
    }

    public void setListener(FileExplorerListener fileExplorerListener) {
        this.fileExplorerListener = fileExplorerListener;
    }

    private void registerActivityResults() {
        localFilesActivityResult = ((ComponentActivity) activity).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                Intent resultData = result.getData();
                                Uri fileURI = resultData.getData();
                                String filePath = "";
                                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, fileURI);

                                documentFile.getUri().getPath();
                                // getName keeps only the last path part, so a display name of
                                // "a/b.pdf" becomes "b.pdf".
                                String displayName = new File(String.valueOf(documentFile.getName())).getName();
                                File cacheDir = activity.getCacheDir();
                                File targetFile = new File(cacheDir, displayName);
                                // A name like ".." or "." makes the target resolve to a file whose
                                // parent is not the cache folder. In that case the pick is dropped
                                // and no callback fires.
                                File targetParent = targetFile.getCanonicalFile().getParentFile();
                                if (targetParent == null || !targetParent.equals(cacheDir.getCanonicalFile()))
                                    return;
                                filePath = cacheDir.getAbsolutePath() + "/" + displayName;
                                // The listener fires only when the copy succeeds. A failed copy,
                                // or any exception in the steps above, ends the handling silently.
                                if (CommonMethods.saveFileFromURI(activity, fileURI, filePath)) {
                                    if (fileExplorerListener != null)
                                        fileExplorerListener.onFileSelect(filePath);
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Each user overrides the callback of the call it makes: onFileSelect for getFilesList(),
     * onGetExplorerFileList for getFilesList(File).
     */
    public interface FileExplorerListener extends EventListener {
        default void onFileSelect(String filePath) {}

        default void onGetExplorerFileList(ArrayList<FileInfo> fileInfoList) {}
    }
}
