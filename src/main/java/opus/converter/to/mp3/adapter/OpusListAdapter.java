/*
 * Binds each FileItem to a row of item_opus_file and reports every check change to
 * OpusListActivity, which decides the list mode. The list is held by reference; setFiles swaps in
 * another list, and the caller must tell the RecyclerView that it changed. CHOICE on the FileItem
 * decides the check box: binding copies it into the box, and the listener copies the user's
 * changes back.
 */
package opus.converter.to.mp3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import opus.converter.to.mp3.OpusListActivity;
import opus.converter.to.mp3.R;
import opus.converter.to.mp3.model.FileItem;

/**
 * The scanned .opus files: each row shows the file name and a check box bound to CHOICE.
 */
public class OpusListAdapter extends RecyclerView.Adapter<OpusListAdapter.FileHolder> {

    OpusListActivity context = null;
    ArrayList<FileItem> files = null;

    public OpusListAdapter(OpusListActivity context, ArrayList<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    public ArrayList<FileItem> getFileItems() {
        return files;
    }

    public void setFiles(ArrayList<FileItem> files) {
        this.files = files;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opus_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, int position) {
        final FileItem file = files.get(position);
        // The shown name is the text after the last "/": "/sdcard/Music/a.opus" shows "a.opus". A
        // path with no "/" gives lastIndexOf -1, so substring(0) shows the whole path.
        holder.file_name.setText(file.INPUT_FILE_PATH.substring(file.INPUT_FILE_PATH.lastIndexOf("/") + 1));

        // The listener is removed first, so binding a recycled row does not count as a check.
        holder.choice.setOnCheckedChangeListener(null);
        holder.choice.setChecked(file.CHOICE);
        holder.choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                file.CHOICE = checked;
                // This runs after CHOICE is written, so the activity reads the new value.
                context.updateListMode();
            }
        });

        // In selection mode a tap toggles the check; otherwise it opens the settings for the file.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.getSelectionMode()) {
                    // toggle() flips the check box, which fires the listener above, so CHOICE and
                    // updateListMode follow a row tap just as they follow a direct check.
                    holder.choice.toggle();
                } else {
                    context.selectAudioSetting(file.INPUT_FILE_PATH);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        TextView file_name;
        CheckBox choice;

        FileHolder(View view) {
            super(view);
            file_name = view.findViewById(R.id.file_name);
            choice = view.findViewById(R.id.choice);
        }
    }
}
