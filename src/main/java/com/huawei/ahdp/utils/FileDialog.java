package com.huawei.ahdp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.ctworkspace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses a file: started with a folder in START_PATH, it lists the folder's entries in a dialog.
 * A folder opens it, Back goes to the parent folder, and a file ends the activity with RESULT_OK
 * and its path in RESULT_PATH.
 */
public class FileDialog extends Activity
{
    public static final String START_PATH = "START_PATH";
    public static final String RESULT_PATH = "RESULT_PATH";

    String currentPath = "/";
    String parentPath = "/";
    List<FileDialogEntry> entries = new ArrayList<FileDialogEntry>();
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra(START_PATH);
        loadDirectory(start != null ? start : "/");
    }

    /**
     * Lists a folder, sorted by path; a folder that cannot be read is reported and the folder
     * shown stays.
     */
    final void loadDirectory(String path)
    {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files == null)
        {
            new AlertDialog.Builder(this).setMessage(getString(R.string.file_cannot_open, path))
                    .setPositiveButton(android.R.string.ok, new FileDialogNoOpListener()).show();
            return;
        }
        Arrays.sort(files, new FilePathComparator());
        final File[] shown = files;
        currentPath = folder.getAbsolutePath();
        parentPath = folder.getParent() != null ? folder.getParent() : "/";
        entries.clear();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
        {
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
            entries.add(new FileDialogEntry(names[i]));
        }
        if (dialog != null)
        {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).setTitle(currentPath)
                .setItems(names, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        choose(shown[which]);
                    }
                })
                .setPositiveButton(android.R.string.ok, new FileDialogDoneListener(this))
                .setNegativeButton(android.R.string.cancel, new FileDialogFinishListener(this))
                .setOnKeyListener(new FileDialogKeyListener(this))
                .setCancelable(false)
                .show();
    }

    private void choose(File file)
    {
        if (file.isDirectory())
        {
            loadDirectory(file.getPath());
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, file.getPath()));
        finish();
    }
}
