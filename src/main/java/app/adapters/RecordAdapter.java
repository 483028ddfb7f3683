/*
 * Backs a RecyclerView of transfer records. The constructor copies the given list into records and
 * fills shown with all of it, and filter rebuilds shown from records. Binding and the item count
 * read only shown, so positions always follow the current filter. Each row is one TextView holding
 * several lines built from a Transaction's fields.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.resources.LayoutRes;
import model.Transaction;

/**
 * Rows of the transfer report, one line of text per record; filter keeps the matching rows.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Row> {

    /** One report row. */
    public static class Row extends RecyclerView.ViewHolder {

        final TextView text;

        Row(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Activity activity;
    private final List<Transaction> records;
    private final List<Transaction> shown = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public RecordAdapter(Activity activity, List records) {
        this.activity = activity;
        // The ArrayList copy means later changes to the caller's list do not change what filter
        // searches.
        this.records = new ArrayList<Transaction>(records);
        shown.addAll(this.records);
    }

    /** Keeps the records whose name, account, IFSC, status or RRN contains the lower-case text. */
    public void filter(String text) {
        // The row text is lower-cased but the query is not, so a query with capitals finds nothing
        // unless the caller lower-cases it first. An empty query matches every record. For
        // example, "sbin" matches a record whose IFSC is "SBIN0001234".
        shown.clear();
        for (Transaction t : records) {
            String row = t.getAcName() + " " + t.getAcNo() + " " + t.getIfsc() + " " + t.getStatus()
                    + " " + t.getRrn();
            if (row.toLowerCase(Locale.getDefault()).contains(text)) {
                shown.add(t);
            }
        }
        // A full refresh is used because filtering can remove or restore rows anywhere in the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the itemRecord layout must itself be a TextView, because it is cast
        // directly.
        return new Row((TextView) LayoutInflater.from(activity).inflate(LayoutRes.itemRecord, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        Transaction t = shown.get(position);
        // This yields four lines, for example "A Kumar", then "1234567890 SBIN0001234", then "Rs
        // 500 (cost 505) SUCCESS", then "RRN 123456 " followed by the timestamp.
        row.text.setText(t.getAcName() + "\n" + t.getAcNo() + " " + t.getIfsc() + "\nRs " + t.getAmount()
                + " (cost " + t.getYourCost() + ") " + t.getStatus() + "\nRRN " + t.getRrn() + " "
                + t.getTimestamp());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
