/*
 * Binds a list of StructSearch results to search_card views in a RecyclerView. The list is held by
 * reference, so the caller's changes show once it notifies the adapter. Each bind fills the title,
 * subject and an excerpt, then sets a click listener that starts ContentPager with the result's
 * ID, search text and search type.
 */
package ir.lormevel.kasiralebtela.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.lormevel.kasiralebtela.ContentPager;
import ir.lormevel.kasiralebtela.R;

import java.util.List;

/**
 * Search results as cards; a tap opens the reader on the entry with the terms highlighted.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private List<StructSearch> contactList;
    /**
     * Used only to start ContentPager when a card is tapped.
     */
    private Context context;

    public ContactAdapter(List<StructSearch> contactList, Context context) {
        this.contactList = contactList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_card, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final StructSearch ci = contactList.get(position);
        holder.txtTitle.setText(ci.Title);
        holder.txtSubject.setText(ci.Subject);
        // a piece of the text from a little before the first word searched
        String text = Html.fromHtml(ci.Comment).toString().trim();
        // Only the first space-separated term is looked for. If it is missing, indexOf gives -1
        // and start clamps to 0. Example: a match at 100 gives start 60, and for a 300-character
        // text, end 210.
        int start = Math.max(0, text.indexOf(ci.searchText.split(" ")[0]) - 40);
        int end = Math.min(text.length(), start + 150);
        // The ellipsis is added only when text remains after end; a cut at the front is never
        // marked.
        holder.txtComment.setText(text.substring(start, end) + (end < text.length() ? "..." : ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the context is the application's, so the reader needs a task of its own
                Intent i = new Intent(context, ContentPager.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The key here is "ID", while Favorite sends "id".
                i.putExtra("ID", ci.ID);
                i.putExtra("search", ci.searchText);
                i.putExtra("searchType", ci.searchType);
                context.startActivity(i);
            }
        });
    }

    /**
     * Finds the three text views once per inflated card, so binding does no view lookups.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtSubject;
        TextView txtComment;

        public ContactViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtSubject = (TextView) v.findViewById(R.id.txtSubject);
            txtComment = (TextView) v.findViewById(R.id.txtComment);
        }
    }
}
