/*
 * Binds each Passbook entry to a list row showing transaction id, amount, description, balance
 * after the transaction and creation date. getView inflates the row layout only when the list
 * offers no recycled row, caching its child views in a ViewHolder stored as the row's tag, and
 * otherwise reuses that holder. The transaction type picks a red "D" or green "C" badge and a
 * matching status line. A DateParser's year check picks the date format.
 */
package com.example.redhat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.redhat.R;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Passbook;
import com.example.redhat.utils.DateParser;
import com.github.dalmerel.roundedletterview.RoundedLetterView;

import java.util.ArrayList;
import java.util.Objects;

public class PassbookReportAdapter extends ArrayAdapter<Passbook> {

    /**
     * Must be an Activity, since getView casts it to reach a LayoutInflater; any other Context
     * throws ClassCastException there.
     */
    private Context context;
    private int layoutResId;
    /**
     * The same list object given to ArrayAdapter, so positions passed to getView index into the
     * entries the adapter counts.
     */
    private ArrayList<Passbook> reports;

    public PassbookReportAdapter(Context context, int layoutResourceId, ArrayList<Passbook> reports) {
        super(context, layoutResourceId, reports);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.reports = reports;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {

        ViewHolder holder;

        // A null row means there is no view to recycle, so the layout is inflated and its children
        // looked up once; attachToRoot is false because the list adds the row to parent itself.
        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.txnId = row.findViewById(R.id.txn_id);
            holder.titleInit = row.findViewById(R.id.title_init);
            holder.balance = row.findViewById(R.id.balance);
            holder.amount = row.findViewById(R.id.amount);
            holder.txnDetail = row.findViewById(R.id.txn_detail);
            holder.txnDesc = row.findViewById(R.id.txn_desc);
            holder.dateCreated = row.findViewById(R.id.date_created);

            // Storing the holder as the tag lets the else branch recover the cached views without
            // calling findViewById again.
            row.setTag(holder);

        } else {

            holder = (ViewHolder) row.getTag();
        }

        // position must lie within reports; an index outside it throws IndexOutOfBoundsException.
        Passbook passbook = reports.get(position);
        DateParser dateParser = new DateParser();

        // Texts are set on every call because a recycled row still shows the entry it held before;
        // for example an amount of 250 shows as "₹ 250".
        holder.txnId.setText("Transaction Id : " + passbook.getId());
        holder.amount.setText("₹ " + passbook.getTxnAmount());
        holder.titleInit.setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.titleInit.setTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        holder.txnDesc.setText(passbook.getTxnDesc());

        // Matching ignores case, so "DEBIT" and "debit" both take this branch; a null type throws
        // NullPointerException here.
        if (passbook.getTxnType().equalsIgnoreCase(Constants.DEBIT)) {
            holder.titleInit.setTitleText("D");
            holder.titleInit.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.txnDetail.setText("Wallet Debited!");
            holder.txnDetail.setTextColor(context.getResources().getColor(R.color.red));

        } else if (passbook.getTxnType().equalsIgnoreCase(Constants.CREDIT)) {
            holder.titleInit.setTitleText("C");
            holder.titleInit.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.txnDetail.setText("Wallet Credited.");
            holder.txnDetail.setTextColor(context.getResources().getColor(R.color.green));
        }

        // For example a balance of 1200 after the transaction shows as "Balance : ₹ 1200".
        holder.balance.setText("Balance : ₹ " + passbook.getBalanceAfter());

        // Entries from the current year omit the year
        if (Objects.equals(dateParser.getYearFromTimestamp(passbook.getCreatedDate()), dateParser.getYear())) {
            holder.dateCreated.setText(dateParser.getDateAndMonthFromTimestamp(passbook.getCreatedDate()));
        } else {
            holder.dateCreated.setText(dateParser.getDate(passbook.getCreatedDate()));
        }

        return row;
    }

    /**
     * One instance lives in the tag of each inflated row and holds that row's child views.
     */
    public class ViewHolder {
        RoundedLetterView titleInit;
        TextView txnId, amount, balance, txnDetail, txnDesc, dateCreated;
    }
}
