/*
 * Binds each saved Conversion to a row of item_conversion and sends the row's two actions back to
 * the ConverterActivity that owns the list. The adapter keeps the activity's list by reference,
 * not as a copy, so the row count and contents follow whatever that list holds when the
 * RecyclerView next asks. A tap starts Mp3PlayerActivity with the file's path and name as extras.
 * The delete button removes the file from disk, then drops its saved entry by path, then asks the
 * activity to refresh, in that order.
 */
package opus.converter.to.mp3.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import opus.converter.to.mp3.ConverterActivity;
import opus.converter.to.mp3.Mp3PlayerActivity;
import opus.converter.to.mp3.R;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.utility.FileUtility;

/**
 * The converted files: a tap plays one, its delete button removes it from the disk and the list.
 */
public class ConversionsAdapter extends RecyclerView.Adapter<ConversionsAdapter.ConversionHolder> {

    ConverterActivity context = null;
    ArrayList<Conversion> conversions = null;

    public ConversionsAdapter(ConverterActivity context, ArrayList<Conversion> conversions) {
        this.context = context;
        this.conversions = conversions;
    }

    @Override
    public ConversionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversion, parent, false));
    }

    @Override
    public void onBindViewHolder(ConversionHolder holder, int position) {
        // The Conversion is captured as final on each bind, so a recycled holder gets new
        // listeners that act on the row now shown, not the one it showed before.
        final Conversion conversion = conversions.get(position);
        holder.file_name.setText(conversion.CONVERTED_FILE_NAME);
        holder.file_length.setText(conversion.CONVERTED_FILE_DURATION);
        holder.file_size.setText(conversion.CONVERTED_FILE_SIZE);
        holder.file_path.setText(conversion.CONVERTED_FILE_PATH);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent player = new Intent(context, Mp3PlayerActivity.class);
                player.putExtra("url", conversion.CONVERTED_FILE_PATH);
                player.putExtra("title", conversion.CONVERTED_FILE_NAME);
                context.startActivity(player);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is disk, then saved list, then screen: the refresh runs last, so it
                // sees the saved entry already removed.
                FileUtility.deleteFile(conversion.CONVERTED_FILE_PATH);
                context.deleteSavedConversion(conversion.CONVERTED_FILE_PATH);
                context.refreshConversionList();
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversions.size();
    }

    /**
     * Looks up the five views once per inflated row, so each bind only sets text and listeners.
     */
    static class ConversionHolder extends RecyclerView.ViewHolder {
        TextView file_name;
        TextView file_length;
        TextView file_size;
        TextView file_path;
        Button delete;

        ConversionHolder(View view) {
            super(view);
            file_name = view.findViewById(R.id.file_name);
            file_length = view.findViewById(R.id.file_length);
            file_size = view.findViewById(R.id.file_size);
            file_path = view.findViewById(R.id.file_path);
            delete = view.findViewById(R.id.delete);
        }
    }
}
