/*
 * Call build only after withStartFile: build lists the start folder at once, and with no start
 * file set, list gets a null folder. The title, the cancel label and the cancel listener are read
 * during build, while the chosen listener is read at tap time. Show needs build first, since build
 * creates the dialog and the adapter. Entries and the adapter are cleared and filled together, so
 * a tap's position indexes the same File.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the file chooser library (not served): a dialog that lists a folder, its parent
 * ("..") first, then its folders and files by name. A tap on a folder opens it; a tap on a file
 * closes the dialog and hands the file to the Result listener.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File file);
    }

    private final Context context;
    private boolean dirOnly = false;
    private boolean allowHidden = false;
    private String[] suffixes = new String[] {};
    private String title = null;
    private String cancel = null;
    private File folder = null;
    private Result result = null;
    private DialogInterface.OnCancelListener onCancelListener = null;
    private AlertDialog dialog = null;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter = null;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    /**
     * Lists only folders when dirOnly; hidden entries only when allowHidden; with suffixes, only
     * the files that end in one of them.
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = suffixes;
        return this;
    }

    /**
     * The dialog's title and its cancel button's label; the dialog has no OK button, a tap picks.
     */
    public ChooserDialog withStringResources(String title, String ok, String cancel) {
        this.title = title;
        this.cancel = cancel;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        folder = new File(path);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    list(file);
                } else {
                    dialog.dismiss();
                    if (result != null) {
                        result.onChoosePath(file.getAbsolutePath(), file);
                    }
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(list)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .setOnCancelListener(onCancelListener)
                .create();
        list(folder);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void list(File folder) {
        entries.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] files = folder.listFiles();
        if (files == null) {
            files = new File[] {};
        }
        Arrays.sort(files);
        // folders first, then files
        for (int pass = 0; pass < 2; pass++) {
            for (File file : files) {
                if (file.isDirectory() != (pass == 0) || (file.isHidden() && !allowHidden)) {
                    continue;
                }
                if (!file.isDirectory() && (dirOnly || !matches(file.getName()))) {
                    continue;
                }
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }

    private boolean matches(String name) {
        if (suffixes.length == 0) {
            return true;
        }
        for (String suffix : suffixes) {
            if (name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
