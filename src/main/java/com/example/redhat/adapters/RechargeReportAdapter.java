/*
 * Binds recharge Report entries to list rows showing order id, provider image, provider name with
 * service type, mobile number, amount with commission, status and creation date. getView inflates
 * and caches row views on first use, then rewrites every field on each call because rows are
 * recycled. The status picks the message and colour: success shows green. Failed shows red plus a
 * "Refunded" or "Refund Pending" label, and any other status shows a yellow pending message. The
 * refund label and date start hidden on each bind, and only the failed branch makes them visible
 * again.
 */
package com.example.redhat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.redhat.R;
import com.example.redhat.constants.Constants;
import com.example.redhat.models.Report;
import com.example.redhat.utils.DateParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

public class RechargeReportAdapter extends ArrayAdapter<Report> {

    /**
     * Must be an Activity, because getView casts it to reach a LayoutInflater.
     */
    private Context context;
    private int layoutResId;
    private ArrayList<Report> reports;


    public RechargeReportAdapter(Context context, int layoutResourceId, ArrayList<Report> reports) {
        super(context, layoutResourceId, reports);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.reports = reports;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {

        ViewHolder holder;

        // Only a fresh row is inflated and searched with findViewById; a recycled row yields its
        // holder from the tag.
        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.orderNo = row.findViewById(R.id.order_no);
            holder.providerImg = row.findViewById(R.id.provider_img);
            holder.refunded = row.findViewById(R.id.refunded);
            holder.refundDate = row.findViewById(R.id.refund_date);
            holder.mobileNo = row.findViewById(R.id.mobile_no);
            holder.amount = row.findViewById(R.id.amount);
            holder.rechargeStatus = row.findViewById(R.id.recharge_status);
            holder.providerName = row.findViewById(R.id.provider_name);
            holder.dateCreated = row.findViewById(R.id.date_created);

            row.setTag(holder);

        } else {

            holder = (ViewHolder) row.getTag();
        }

        // position must lie within reports, otherwise get throws IndexOutOfBoundsException.
        Report report = reports.get(position);
        // A new DateParser is made per bind; its year check picks the format for both the refund
        // date and the creation date.
        DateParser dateParser = new DateParser();

        holder.orderNo.setText("Order Id : " + report.getId());

        // For example an amount of 100 and a commission of 2.5 show as "₹ 100 (2.5)".
        holder.amount.setText("₹ " + report.getAmount() + " (" + report.getCommission() + ")");

        // Hiding both refund views before the status checks stops a recycled row that showed a
        // refund from keeping it for a successful or pending report.
        holder.refunded.setVisibility(View.GONE);
        holder.refundDate.setVisibility(View.GONE);

        holder.providerName.setText(report.getProviderName() + " (" + report.getServiceType() + ")");

        // A null image address shows the large grey placeholder instead of starting a load.
        if (report.getProviderImg() == null) {
            // Cancels a load still running for the report that this recycled row showed before.
            Glide.with(context).clear(holder.providerImg);
            holder.providerImg.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sim_gray_bigg));

        } else {
            // Glide's into() cancels any earlier request tied to the same view before starting
            // this one.
            Glide.with(context).load(Uri.parse(report.getProviderImg())).centerCrop().into(holder.providerImg);
        }

        // Status is matched ignoring case; a null status throws NullPointerException here.
        if (report.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
            holder.rechargeStatus.setText("Transaction Successful.");
            holder.rechargeStatus.setTextColor(context.getResources().getColor(R.color.green));

        } else if (report.getStatus().equalsIgnoreCase(Constants.FAILED)) {

            // Only the word "yes", in any case, counts as refunded; any other value shows "Refund
            // Pending".
            if (report.getIsRefunded().equalsIgnoreCase("yes")) {
                holder.rechargeStatus.setText("Transaction Failed!");
                holder.rechargeStatus.setTextColor(context.getResources().getColor(R.color.red));
                holder.refunded.setText("Refunded");
                holder.refunded.setTextColor(context.getResources().getColor(R.color.green));

                // The refund date shown is the report's creation date, formatted by the same
                // current-year rule as dateCreated below.
                if (Objects.equals(dateParser.getYearFromTimestamp(report.getCreatedDate()), dateParser.getYear())) {
                    holder.refundDate.setText(dateParser.getDateAndMonthFromTimestamp(report.getCreatedDate()));
                } else {
                    holder.refundDate.setText(dateParser.getDate(report.getCreatedDate()));
                }

                holder.refunded.setVisibility(View.VISIBLE);
                holder.refundDate.setVisibility(View.VISIBLE);

            } else {
                holder.rechargeStatus.setText("Transaction Failed!");
                holder.rechargeStatus.setTextColor(context.getResources().getColor(R.color.red));
                holder.refunded.setText("Refund Pending");
                holder.refunded.setTextColor(context.getResources().getColor(R.color.yellow));

                // Only the label is revealed here; refundDate stays hidden from the reset above.
                holder.refunded.setVisibility(View.VISIBLE);
            }

        } else {
            // Any status other than success or failed, including unknown values, reaches this
            // branch.
            holder.rechargeStatus.setText("Transaction Pending!");
            holder.rechargeStatus.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        holder.mobileNo.setText(report.getMobileNo());

        // Entries from the current year omit the year
        if (Objects.equals(dateParser.getYearFromTimestamp(report.getCreatedDate()), dateParser.getYear())) {
            holder.dateCreated.setText(dateParser.getDateAndMonthFromTimestamp(report.getCreatedDate()));
        } else {
            holder.dateCreated.setText(dateParser.getDate(report.getCreatedDate()));
        }

        return row;
    }


    /**
     * Child views of one row, found once at inflation and kept in its tag.
     */
    private class ViewHolder {
        CircleImageView providerImg;
        TextView orderNo, providerName, mobileNo, amount, rechargeStatus, refunded, refundDate, dateCreated;
    }

}
